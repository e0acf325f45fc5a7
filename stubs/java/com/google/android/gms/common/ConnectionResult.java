/*
 * Stand-in for Google Play services' ConnectionResult: the outcome of a client's connection
 * attempt, with the resolution (a PendingIntent) the user can be sent to. Only what the game calls.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class ConnectionResult
{
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
	public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
	public static final int SERVICE_DISABLED = 3;
	public static final int SIGN_IN_REQUIRED = 4;
	public static final int SERVICE_INVALID = 9;

	private final int mStatusCode;
	private final PendingIntent mResolution;

	public ConnectionResult(int pStatusCode, PendingIntent pResolution)
	{
		mStatusCode = pStatusCode;
		mResolution = pResolution;
	}

	public int getErrorCode()
	{
		return mStatusCode;
	}

	public boolean hasResolution()
	{
		return mResolution != null;
	}

	/**
	 * Starts the resolution for a result on the activity; does nothing when there is none.
	 */
	public void startResolutionForResult(Activity pActivity, int pRequestCode) throws IntentSender.SendIntentException
	{
		if (hasResolution())
		{
			pActivity.startIntentSenderForResult(mResolution.getIntentSender(), pRequestCode, null, 0, 0, 0);
		}
	}
}

/*
 * Stand-in for the Facebook SDK 3's UiLifecycleHelper (the SDK is not available here). onCreate
 * makes a created (not open) active session when there is none; between onResume and onPause the
 * callback hears the state changes of whichever session is active.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper
{
	private final Activity mActivity;
	private final Session.StatusCallback mCallback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback)
	{
		mActivity = activity;
		mCallback = callback;
	}

	public void onCreate(Bundle savedInstanceState)
	{
		if (Session.getActiveSession() == null)
		{
			Session.setActiveSession(new Session());
		}
	}

	public void onResume()
	{
		if (mCallback != null && !Session.sActiveSessionCallbacks.contains(mCallback))
		{
			Session.sActiveSessionCallbacks.add(mCallback);
		}
	}

	public void onPause()
	{
		Session.sActiveSessionCallbacks.remove(mCallback);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Session tSession = Session.getActiveSession();
		if (tSession != null)
		{
			tSession.onActivityResult(mActivity, requestCode, resultCode, data);
		}
	}

	public void onSaveInstanceState(Bundle outState)
	{
		// The active session lives on in the process; nothing goes into the bundle.
	}

	public void onDestroy()
	{
		Session.sActiveSessionCallbacks.remove(mCallback);
	}
}

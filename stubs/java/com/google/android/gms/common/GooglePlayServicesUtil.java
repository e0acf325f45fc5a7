/*
 * Stand-in for Google Play services' GooglePlayServicesUtil. The stand-in services are always
 * installed, so they are always available.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil
{
	private GooglePlayServicesUtil()
	{
	}

	public static int isGooglePlayServicesAvailable(Context pContext)
	{
		return ConnectionResult.SUCCESS;
	}
}

/*
 * Stand-in for Flurry analytics (FlurryAgent of the old Flurry Android SDK, not available here).
 * A plain in-process service: it keeps the open session and records every event with its
 * parameters, logging it under the tag "FlurryAgent". Nothing is sent anywhere.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent
{
	private static final String TAG = "FlurryAgent";

	private static Context sSession;
	private static String sApiKey;
	private static final List<Map.Entry<String, Map<String, String>>> sEvents = new ArrayList<>();

	private FlurryAgent()
	{
	}

	public static void onStartSession(Context pContext, String pApiKey)
	{
		sSession = pContext;
		sApiKey = pApiKey;
		Log.i(TAG, "session started: " + pApiKey);
	}

	public static void onEndSession(Context pContext)
	{
		if (sSession == pContext)
		{
			sSession = null;
			Log.i(TAG, "session ended");
		}
	}

	public static void logEvent(String pName, Map<String, String> pParams)
	{
		sEvents.add(new AbstractMap.SimpleImmutableEntry<>(pName, new HashMap<>(pParams)));
		Log.i(TAG, "event " + pName + " " + pParams);
	}

	/** The service's side: the context whose session is open (null when none) and its key. */
	public static Context getSession()
	{
		return sSession;
	}

	public static String getApiKey()
	{
		return sApiKey;
	}

	/** The service's side: every event logged, by name with its parameters, oldest first. */
	public static List<Map.Entry<String, Map<String, String>>> getEvents()
	{
		return sEvents;
	}

	public static void reset()
	{
		sSession = null;
		sApiKey = null;
		sEvents.clear();
	}
}

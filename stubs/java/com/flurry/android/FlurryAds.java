/*
 * Stand-in for Flurry ads (FlurryAds of the old Flurry Android SDK, not available here). A plain
 * in-process ad service: a fetch always fills the space with a video ad, a display on a filled
 * space plays it through at once. Listener callbacks are posted to the main looper, as the real
 * service delivers them later.
 */
package com.flurry.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FlurryAds
{
	private static FlurryAdListener sListener;
	private static Map<String, String> sCookies = new HashMap<>();
	private static final Set<String> sReady = new HashSet<>();
	private static final List<String> sFetched = new ArrayList<>();

	private FlurryAds()
	{
	}

	public static void setAdListener(FlurryAdListener pListener)
	{
		sListener = pListener;
	}

	public static void setUserCookies(Map<String, String> pCookies)
	{
		sCookies = new HashMap<>(pCookies);
	}

	public static boolean isAdReady(String pSpace)
	{
		return sReady.contains(pSpace);
	}

	public static void fetchAd(Context pContext, String pSpace, ViewGroup pContainer, FlurryAdSize pSize)
	{
		sFetched.add(pSpace);
		post(() ->
		{
			sReady.add(pSpace);
			if (sListener != null)
			{
				sListener.spaceDidReceiveAd(pSpace);
			}
		});
	}

	public static void displayAd(Context pContext, String pSpace, ViewGroup pContainer)
	{
		post(() ->
		{
			if (sListener == null)
			{
				return;
			}
			if (!sReady.contains(pSpace))
			{
				sListener.spaceDidFailToReceiveAd(pSpace);
			}
			else if (sListener.shouldDisplayAd(pSpace, FlurryAdType.VIDEO))
			{
				sReady.remove(pSpace);
				sListener.onAdOpened(pSpace);
				sListener.onVideoCompleted(pSpace);
				sListener.onAdClosed(pSpace);
			}
		});
	}

	public static void removeAd(Context pContext, String pSpace, ViewGroup pContainer)
	{
		sReady.remove(pSpace);
	}

	/** The service's side: the cookies last handed over and the spaces fetched, oldest first. */
	public static Map<String, String> getUserCookies()
	{
		return sCookies;
	}

	public static List<String> getFetched()
	{
		return sFetched;
	}

	public static void reset()
	{
		sListener = null;
		sCookies = new HashMap<>();
		sReady.clear();
		sFetched.clear();
	}

	private static void post(Runnable pTask)
	{
		new Handler(Looper.getMainLooper()).post(pTask);
	}
}

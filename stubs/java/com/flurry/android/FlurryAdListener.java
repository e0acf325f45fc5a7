/*
 * Stand-in for Flurry's ad listener (old Flurry Android SDK, not available here): the callbacks
 * KFAdManager implements.
 */
package com.flurry.android;

public interface FlurryAdListener
{
	void spaceDidReceiveAd(String pSpace);

	void spaceDidFailToReceiveAd(String pSpace);

	boolean shouldDisplayAd(String pSpace, FlurryAdType pType);

	void onAdOpened(String pSpace);

	void onAdClicked(String pSpace);

	void onApplicationExit(String pSpace);

	void onRendered(String pSpace);

	void onRenderFailed(String pSpace);

	void onVideoCompleted(String pSpace);

	void onAdClosed(String pSpace);
}

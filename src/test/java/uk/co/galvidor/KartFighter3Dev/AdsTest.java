/*
 * Runs the dev build's ad manager, PlatformUtils and Flurry session the way the game calls them,
 * against a real KartFighter3 activity under Robolectric. setUp resets the Flurry classes, the ad
 * manager's static instance and availability flag, then prepares Host and builds the activity.
 * Work the code posts to the main looper runs only when idle() drains it. Each call that should
 * reach the game is therefore followed by idle() before Host.gameLog() or the fetch list is read.
 */
package uk.co.galvidor.KartFighter3Dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import uk.co.galvidor.DevRunner;
import uk.co.galvidor.Host;

/** Ads, PlatformUtils and the Flurry session of the dev build, called as the game calls them. */
@RunWith(DevRunner.class)
public class AdsTest
{
	private static final String SPACE = "FreeCoins";
	private ActivityController<KartFighter3> mController;

	@Before
	public void setUp() throws Exception
	{
		FlurryAds.reset();
		FlurryAgent.reset();
		// The manager's instance and flag are static and outlive a test, so they are cleared here;
		// otherwise an ad fetched by an earlier test would already count as ready.
		KFAdManager.INSTANCE = null;
		KFAdManager.AD_AVAILABLE = false;
		Host.prepare();
		mController = Robolectric.buildActivity(KartFighter3.class).setup();
		idle();
		// Drops what start-up logged, so the exact-list checks below see only what each test
		// causes.
		ShadowLog.clear();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}


	@Test
	public void prepareFetchesOnlyWhenNoAdIsReady()
	{
		KFAdManager.prepareAppCircleContent(SPACE);
		idle();
		assertEquals(List.of("nativeSpaceDidRecieveAd"), Host.gameLog());
		assertTrue(KFAdManager.isAdAvailable());
		// This second prepare comes while an ad is ready, so it must not fetch: the fetch list
		// keeps one entry and the game log stays at size 1.
		KFAdManager.prepareAppCircleContent(SPACE);
		idle();
		assertEquals(List.of(SPACE), FlurryAds.getFetched());
		assertEquals(1, Host.gameLog().size());
	}

	@Test
	public void showPlaysAReadyAdWhenTheGameAllowsAndRewards()
	{
		KFAdManager.prepareAppCircleContent(SPACE);
		idle();
		ShadowLog.clear();
		KFAdManager.showAppCircleContent(SPACE);
		idle();
		// The game is asked whether it can show and should display, then told in turn of the
		// opening, the reward, the close and the close-time reward; afterwards the space no longer
		// holds an ad.
		assertEquals(List.of("nativeCanShowAd", "nativeShouldDisplayAd", "nativeOnAdOpened", "nativeGetFreeCoinRewards true",
				"nativeOnAdClosed", "nativeGetFreeCoinRewardsOnAdClosed"), Host.gameLog());
		assertFalse(KFAdManager.isAdAvailable());
		assertFalse(FlurryAds.isAdReady(SPACE));
	}

	@Test
	public void showOnAnEmptySpaceFetchesInstead()
	{
		// With nothing ready, show plays nothing and acts as a prepare instead: one fetch, then
		// nativeSpaceDidRecieveAd.
		KFAdManager.showAppCircleContent(SPACE);
		idle();
		assertEquals(List.of("nativeSpaceDidRecieveAd"), Host.gameLog());
		assertEquals(List.of(SPACE), FlurryAds.getFetched());
	}

	@Test
	public void removeEmptiesTheSpace()
	{
		KFAdManager.prepareAppCircleContent(SPACE);
		idle();
		KFAdManager.removeAppCircleContent(SPACE);
		assertFalse(FlurryAds.isAdReady(SPACE));
		assertFalse(KFAdManager.isAdAvailable());
	}

	@Test
	public void cookiesAvailabilityAndPlacementsAsWritten()
	{
		KFAdManager.setUserCookies("uuid-1");
		assertEquals(Map.of("uid", "uuid-1"), FlurryAds.getUserCookies());
		KFAdManager.setAdAvailable(true);
		assertTrue(KFAdManager.isAdAvailable());
		// Neither preloadRequest nor triggerGoodTimeToShowContent fetches, as the empty fetch list
		// shows, and the trigger answers false.
		KFAdManager.preloadRequest(SPACE);
		assertFalse(KFAdManager.triggerGoodTimeToShowContent(SPACE));
		assertTrue(FlurryAds.getFetched().isEmpty());
	}

	@Test
	public void navigateToUrlStartsAView()
	{
		PlatformUtils.navigateToURL("https://example.com/kart");
		Intent tIntent = shadowOf(mController.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tIntent.getAction());
		assertEquals(Uri.parse("https://example.com/kart"), tIntent.getData());
	}

	@Test
	public void trackFlurryEventRecordsPathDescriptionAndPage()
	{
		PlatformUtils.trackFlurryEvent("Race", "Menu/Race", "Start", "Track1");
		assertEquals(List.of(Map.entry("Race", Map.of("Path", "Menu/Race", "Description", "Start", "Current Page", "Track1"))),
				FlurryAgent.getEvents());
	}

	@Test
	public void getSpaceGivesFreeExternalMegabytes()
	{
		// Robolectric's StatFs uses 4096-byte blocks, so 262144 available blocks is 262144 × 4096
		// = 1073741824 bytes, which is 1024 MB; free and available counts are equal here, so this
		// does not tell which one getSpace reads.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 300000, 262144, 262144);
		assertEquals("1024", PlatformUtils.getSpace());
	}

	@Test
	public void startAndStopOpenAndCloseTheFlurrySession()
	{
		assertSame(mController.get(), FlurryAgent.getSession());
		assertEquals("YOUR_FLURRY_API_KEY", FlurryAgent.getApiKey());
		// Pausing and stopping the activity is what ends the session.
		mController.pause().stop();
		assertNull(FlurryAgent.getSession());
	}
}

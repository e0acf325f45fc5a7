/*
 * Drives the dev build's Google Play games manager and connection listener through their static
 * calls, against GamesService, which records each client call as a string in CALLS. setUp clears
 * both singletons, resets the service and builds a fresh activity. Nothing connects until
 * triggerGoodTimeToAuthenticate or a show call, and the connection and the loads it starts finish
 * only when idle() drains the main looper. connect() does both and clears the log, so a test can
 * start from a connected client.
 */
package uk.co.galvidor.KartFighter3Dev;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.GamesService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import uk.co.galvidor.DevRunner;
import uk.co.galvidor.Host;

@RunWith(DevRunner.class)
public class GamesTest
{
	/**
	 * The game names achievements by these ids; the manager maps PODIUM to the Play id
	 * CgkIo_PC_oIeEAIQAg, as the unlock check below shows.
	 */
	static final String PODIUM = "8d469be6-369f-41f5-b575-0e81a84e2a61";
	static final String GET_WILD = "3a66cda3-2d47-4143-a802-97120755d514";
	KartFighter3 activity;

	@Before
	public void setUp() throws Exception
	{
		KFGooglePlayManager.INSTANCE = null;
		ConnectionListener.INSTANCE = null;
		GamesService.reset();
		Host.prepare();
		activity = Robolectric.buildActivity(KartFighter3.class).setup().get();
		idle();
		ShadowLog.clear();
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}


	static List<String> calls(String pPrefix)
	{
		return GamesService.CALLS.stream().filter(c -> c.startsWith(pPrefix)).collect(Collectors.toList());
	}

	static void connect()
	{
		KFGooglePlayManager.triggerGoodTimeToAuthenticate();
		idle();
		ShadowLog.clear();
	}

	@Test
	public void authenticateConnectsAndLoadsAchievementsAndLeaderboards()
	{
		assertFalse(KFGooglePlayManager.isAuthenticated());
		KFGooglePlayManager.triggerGoodTimeToAuthenticate();
		// A second trigger before the looper runs must not connect again, and the client reads as
		// not connected until idle().
		KFGooglePlayManager.triggerGoodTimeToAuthenticate();
		assertFalse(KFGooglePlayManager.isConnected());
		idle();
		assertTrue(KFGooglePlayManager.isConnected());
		assertTrue(KFGooglePlayManager.isAuthenticated());
		assertEquals(List.of("nativeDidFinishLoadingAchievements"), Host.gameLog());
		// A connection loads achievements, then leaderboard metadata; five achievements are stored
		// and five score loads are made with the arguments 2 1 2 true.
		assertEquals(List.of("connect", "loadAchievements", "loadLeaderboardMetadata"), GamesService.CALLS.subList(0, 3));
		assertEquals(5, KFGooglePlayManager.sharedManager().achievementsDictionary.size());
		assertEquals(5, calls("loadPlayerCenteredScores").stream().filter(c -> c.endsWith(" 2 1 2 true")).count());
	}

	@Test
	public void reportAchievementUnlocksItForTheNextLoad()
	{
		// Reported before connecting, so it is dropped.
		KFGooglePlayManager.reportAchievement(PODIUM);
		connect();
		KFGooglePlayManager.reportAchievement(PODIUM);
		KFGooglePlayManager.reportAchievement("00000000-0000-0000-0000-000000000000");
		// The unknown id sends nothing, leaving one unlock; the completed flag is read from loaded
		// achievements, so it turns true only after loadAchievements runs on the looper.
		assertEquals(List.of("unlockAchievement CgkIo_PC_oIeEAIQAg"), calls("unlock"));
		assertFalse(KFGooglePlayManager.hasCompletedAchievement(PODIUM));
		KFGooglePlayManager.sharedManager().loadAchievements();
		idle();
		assertTrue(KFGooglePlayManager.hasCompletedAchievement(PODIUM));
		assertFalse(KFGooglePlayManager.hasCompletedAchievement(GET_WILD));
		assertEquals(List.of("nativeDidFinishLoadingAchievements"), Host.gameLog());
	}

	@Test
	public void reportedScoresLoadBackAndEmptyBoardsFallBackThenStop()
	{
		connect();
		KFGooglePlayManager.reportScore(1500, "money_money_money");
		KFGooglePlayManager.reportScore("2500", "time_after_time");
		// A number and a numeric string submit alike; money_money_money maps to board
		// CgkIo_PC_oIeEAIQBw and time_after_time to CgkIo_PC_oIeEAIQCQ.
		assertEquals(List.of("submitScore CgkIo_PC_oIeEAIQBw 1500", "submitScore CgkIo_PC_oIeEAIQCQ 2500"), calls("submit"));
		GamesService.CALLS.clear();
		KFGooglePlayManager.sharedManager().loadLeaderboards();
		idle();
		assertEquals(1500, KFGooglePlayManager.getScoreForLeaderboard("money_money_money"));
		assertEquals("2500", KFGooglePlayManager.getStringValueForLeaderboard("time_after_time"));
		assertEquals(1, KFGooglePlayManager.getRankForLeaderboard("time_after_time"));
		// A board holding a score is loaded once.
		assertEquals(1, calls("loadPlayerCenteredScores CgkIo_PC_oIeEAIQBw").size());
		List<String> tSpans = calls("loadPlayerCenteredScores CgkIo_PC_oIeEAIQCA").stream().map(c -> c.split(" ")[2]).collect(Collectors.toList());
		// Board CgkIo_PC_oIeEAIQCA has no score, so its loads step back through spans 2, 1 and 0
		// and stop after 0.
		assertEquals(List.of("2", "1", "0"), tSpans.stream().distinct().collect(Collectors.toList()));
		assertEquals("0", tSpans.get(tSpans.size() - 1));
		// A board with no score reads as 0 and as "0".
		assertEquals(0, KFGooglePlayManager.getScoreForLeaderboard("im_strong_to_the_finish"));
		assertEquals("0", KFGooglePlayManager.getStringValueForLeaderboard("im_strong_to_the_finish"));
		// A non-numeric string score throws NumberFormatException up to the caller rather than
		// being skipped.
		assertThrows(NumberFormatException.class, () -> KFGooglePlayManager.reportScore("lots", "money_money_money"));
	}

	@Test
	public void screensOpenOnlyWhenConnectedAndShowConnectsFirst()
	{
		ShadowActivity tShadow = shadowOf(activity);
		while (tShadow.getNextStartedActivityForResult() != null);
		KFGooglePlayManager.showAchievements();
		KFGooglePlayManager.showLeaderboards();
		KFGooglePlayManager.showLeaderboardByName("time_after_time");
		KFGooglePlayManager.show();
		// Unconnected, none of the four show calls starts a screen, and together they cause a
		// single connect.
		assertNull(tShadow.getNextStartedActivityForResult());
		assertEquals(List.of("connect"), GamesService.CALLS);
		idle();
		KFGooglePlayManager.showAchievements();
		KFGooglePlayManager.showLeaderboards();
		KFGooglePlayManager.showLeaderboardByName("time_after_time");
		KFGooglePlayManager.show();
		Map<Integer, Intent> tStarted = new HashMap<Integer, Intent>();
		for (ShadowActivity.IntentForResult r; (r = tShadow.getNextStartedActivityForResult()) != null;)
		{
			tStarted.put(r.requestCode, r.intent);
		}
		// Once connected each call starts its screen with its own request code, 101 to 104; keying
		// the map by request code makes the check independent of order.
		assertEquals(Set.of(101, 102, 103, 104), tStarted.keySet());
		assertEquals("CgkIo_PC_oIeEAIQCQ", tStarted.get(103).getStringExtra(GamesClient.EXTRA_LEADERBOARD_ID));
	}

	@Test
	public void connectionFailureStartsResolutionAndReconnectRequiredReconnects()
	{
		PendingIntent tSignIn = PendingIntent.getActivity(activity, 0, new Intent("sign-in"), PendingIntent.FLAG_IMMUTABLE);
		ConnectionListener.getInstance().onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, tSignIn));
		// A failure carrying a resolution starts its intent sender with request code 1.
		assertEquals(1, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		connect();
		GamesService.CALLS.clear();
		// Result code 10001 for request 1 makes the listener disconnect and connect again, which
		// reloads achievements.
		ConnectionListener.onActivityResult(1, 10001, null);
		idle();
		assertEquals(List.of("nativeDidFinishLoadingAchievements"), Host.gameLog());
		assertTrue(KFGooglePlayManager.isConnected());
		assertEquals(List.of("disconnect", "connect", "loadAchievements"), GamesService.CALLS.subList(0, 3));
	}
}

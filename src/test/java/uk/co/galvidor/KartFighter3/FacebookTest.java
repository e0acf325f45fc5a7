/*
 * Checks KFFacebookManager's static entry points as the game calls them. Session and GraphStandIn
 * answer the requests, and Host records what the game is told. setUp clears the manager singleton,
 * the deep-link flag and the graph's recorded calls. start() builds the activity with an optional
 * launch intent and idles the main looper so posted work completes. Most jobs queue work on the
 * main thread, so each test idles before checking the game log or the graph calls. field() reads
 * private dialog state by reflection to show it is cleared once a dialog finishes.
 */
package uk.co.galvidor.KartFighter3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.GraphStandIn;
import com.facebook.Session;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import uk.co.galvidor.Host;

/** KFFacebookManager's jobs, called as the game calls them, and the release activity's Facebook parts. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest
{
	private ActivityController<KartFighter3> mController;

	@Before
	public void setUp() throws Exception
	{
		KFFacebookManager.INSTANCE = null;
		// A static flag that would otherwise carry a deep link into the next test.
		KFFacebookManager.gameLaunchedFromDeepLinking = false;
		GraphStandIn.reset();
		Host.prepare();
	}

	private void start(Intent intent)
	{
		mController = Robolectric.buildActivity(KartFighter3.class, intent).setup();
		idle();
	}

	private static void login()
	{
		KFFacebookManager.facebookLogin();
		idle();
	}

	private static void idle()
	{
		// Runs every task queued on the main looper, including tasks those tasks post.
		shadowOf(Looper.getMainLooper()).idle();
	}


	private static Object field(String name) throws Exception
	{
		// getDeclaredField also finds private fields; a wrong name throws NoSuchFieldException and
		// fails the test.
		Field tField = KFFacebookManager.class.getDeclaredField(name);
		tField.setAccessible(true);
		// Reads from the current INSTANCE, so the value reflects the manager built by the latest
		// activity.
		return tField.get(KFFacebookManager.INSTANCE);
	}

	@Test
	public void loginTellsTheGameTheUserAndGetsReadPermissions()
	{
		start(null);
		login();
		List<String> tGame = Host.gameLog();
		assertTrue(tGame.containsAll(List.of("nativeSetFirstName Ada", "nativeSetLastName Lovelace",
				"nativeSetFBID 1001", "nativeOnUserLoggedIn", "nativeSetIsLoggingIn false")));
		// The user id must reach the game before the logged-in callback.
		assertTrue(tGame.indexOf("nativeSetFBID 1001") < tGame.indexOf("nativeOnUserLoggedIn"));
		assertTrue(KFFacebookManager.INSTANCE.getIsLoggedIn());
		assertTrue(Session.getActiveSession().getPermissions().containsAll(KFFacebookManager.READ_PERMISSIONS));
	}

	@Test
	public void cancelledLoginEndsTheGamesLoggingIn()
	{
		start(null);
		// With this answer the login is cancelled: logging-in ends, but the logged-in callback is
		// never sent.
		Session.setUserAnswers(true);
		login();
		assertTrue(Host.gameLog().contains("nativeSetIsLoggingIn false"));
		assertFalse(Host.gameLog().contains("nativeOnUserLoggedIn"));
	}

	@Test
	public void declinedPermissionIsAskedForOnlyOnce()
	{
		start(null);
		Session.setUserAnswers(false, "user_likes");
		KFFacebookManager.facebookLogin();
		ShadowLooper tLooper = shadowOf(Looper.getMainLooper());
		// Capped at 50 tasks, so a loop that keeps re-asking for user_likes fails the idle check
		// instead of hanging.
		for (int i = 0; i < 50 && !tLooper.isIdle(); i++)
		{
			tLooper.runOneTask();
		}
		assertTrue(tLooper.isIdle());
		assertTrue(Host.gameLog().contains("nativeOnUserLoggedIn"));
		assertFalse(Session.getActiveSession().getPermissions().contains("user_likes"));
	}

	@Test
	public void logoutClearsTheUserAndClosesTheSession()
	{
		start(null);
		login();
		ShadowLog.clear();
		KFFacebookManager.facebookLogout();
		idle();
		// Logout sets the id to 0 and the names to empty, in that order.
		assertEquals(List.of("nativeSetFBID 0", "nativeSetFirstName ", "nativeSetLastName "), Host.gameLog());
		assertTrue(Session.getActiveSession().isClosed());
		assertTrue(KFFacebookManager.INSTANCE.getFriends().isEmpty());
		assertNull(KFFacebookManager.INSTANCE.getCurrentFBUser());
		assertFalse(KFFacebookManager.INSTANCE.getIsLoggedIn());
	}

	@Test
	public void appUsersReachTheGameOnlyWhenLoggedIn()
	{
		start(null);
		KFFacebookManager.getAppUsers();
		idle();
		// Before login the request sends nothing to the game.
		assertFalse(Host.gameLog().contains("nativeOnGotAppUsers"));
		login();
		ShadowLog.clear();
		KFFacebookManager.getAppUsers();
		idle();
		// Eve Fox has no picture, hence the double space; the trailing flag differs from friend to
		// friend.
		assertEquals(List.of("nativeAddFriend 2001 Ben Bolt https://graph.example/2001.jpg true",
				"nativeAddFriend 2002 Cy Dee https://graph.example/2002.jpg false",
				"nativeAddFriend 2003 Eve Fox  true", "nativeOnGotAppUsers"), Host.gameLog());
		assertEquals("2003", KFFacebookManager.INSTANCE.getFriend(2).getId());
		// Only three friends arrived, so index 3 is past the end and returns null.
		assertNull(KFFacebookManager.INSTANCE.getFriend(3));
	}

	@Test
	public void dialogsSendAppRequestsAndClearTheirFields() throws Exception
	{
		start(null);
		KFFacebookManager.inviteFriends("refused");
		// The refused dialog is recorded before idling; once it runs while logged out, it sends
		// nothing and clears its dialog.
		assertEquals("apprequests", field("dialogAction"));
		idle();
		assertTrue(GraphStandIn.appRequests().isEmpty());
		assertNull(field("dialog"));
		login();
		KFFacebookManager.sendNotification(2001L, "Beat my lap");
		KFFacebookManager.inviteFriends("Come and race");
		idle();
		List<JSONObject> tSent = GraphStandIn.appRequests();
		// The challenge goes only to 2001 and carries challenge-type data; the invite goes to all
		// three app users, 2001 to 2003.
		assertEquals("{\"id\":\"900001\",\"message\":\"Beat my lap\",\"data\":\"{\\\"type\\\":\\\"challenge\\\"}\",\"to\":[\"2001\"]}",
				tSent.get(0).toString());
		assertEquals("Come and race", tSent.get(1).getString("message"));
		assertEquals("[\"2001\",\"2002\",\"2003\"]", tSent.get(1).getJSONArray("to").toString());
		// Once the requests are sent, all three dialog fields are cleared.
		assertNull(field("dialog"));
		assertNull(field("dialogAction"));
		assertNull(field("dialogParams"));
	}

	@Test
	public void onlyALikedPageTellsTheGame()
	{
		start(null);
		login();
		KFFacebookManager.doesUserLike("999");
		idle();
		assertFalse(Host.gameLog().contains("nativeOnUserLikes"));
		KFFacebookManager.doesUserLike("314");
		idle();
		assertTrue(Host.gameLog().contains("nativeOnUserLikes"));
		// Both pages are queried under the user's id, but only page 314 tells the game.
		assertTrue(GraphStandIn.calls().containsAll(List.of("GET 1001/likes/999", "GET 1001/likes/314")));
	}

	@Test
	public void achievementIsPostedOnlyForTheLoggedInUser()
	{
		start(null);
		KFFacebookManager.rewardAchievement("first");
		idle();
		// Before login the post is made without a user id and records no achievement.
		assertTrue(GraphStandIn.calls().contains("POST /achievements"));
		assertTrue(GraphStandIn.achievements().isEmpty());
		login();
		KFFacebookManager.rewardAchievement("lap");
		idle();
		assertTrue(GraphStandIn.calls().contains("POST 1001/achievements"));
		// The recorded achievement URL ends with the name lap.
		assertEquals(List.of("http://game.example/achievements/get/lap"), GraphStandIn.achievements());
	}

	@Test
	public void writePermissionsAddPublishActions()
	{
		start(null);
		login();
		KFFacebookManager.requestWritePermissions();
		assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));
	}

	@Test
	public void deepLinkReadsTheLastRequestOnceWhenLoggedIn()
	{
		start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/?request_ids=111,333")));
		login();
		// The request is not read during login itself, only on resume.
		assertFalse(GraphStandIn.calls().contains("GET 333_1001"));
		mController.pause().resume();
		idle();
		mController.pause().resume();
		idle();
		// Two resumes read the request only once, using the last id 333 joined to user 1001.
		assertEquals(1, Collections.frequency(GraphStandIn.calls(), "GET 333_1001"));
		assertTrue(ShadowLog.getLogsForTag("KFFacebookManager").stream()
				.anyMatch(i -> i.msg.equals("KFFacebookManager::onResume from_name: Ben Bolt from_id: 2001")));
	}

	@Test
	public void sessionOpenedWhileResumedFetchesTheUser()
	{
		start(null);
		mController.pause();
		Session.openActiveSession(mController.get(), true, null);
		idle();
		// A session opened while the activity is paused does not fetch the user.
		assertFalse(Host.gameLog().contains("nativeSetFBID 1001"));
		mController.resume();
		Session.getActiveSession().closeAndClearTokenInformation();
		Session.openActiveSession(mController.get(), true, null);
		idle();
		assertTrue(Host.gameLog().containsAll(List.of("nativeSetFirstName Ada", "nativeSetFBID 1001")));
		// This fetch sets the name and id but does not send the logged-in callback.
		assertFalse(Host.gameLog().contains("nativeOnUserLoggedIn"));
	}

	@Test
	public void recreatedActivityRestoresTheSavedUser()
	{
		start(null);
		login();
		Bundle tState = new Bundle();
		mController.saveInstanceState(tState);
		// Dropping the singleton makes the recreated activity build a new manager, which must
		// restore the user from the saved Bundle.
		KFFacebookManager.INSTANCE = null;
		ShadowLog.clear();
		Robolectric.buildActivity(KartFighter3.class).setup(tState);
		assertEquals("1001", KFFacebookManager.INSTANCE.getCurrentFBUser().getId());
		assertTrue(Host.gameLog().containsAll(List.of("nativeSetFirstName Ada", "nativeSetLastName Lovelace", "nativeSetFBID 1001")));
		// Friends are not restored: they stay null, and no app-users message is sent.
		assertNull(KFFacebookManager.INSTANCE.getFriends());
		assertFalse(Host.gameLog().contains("nativeOnGotAppUsers"));
	}
}

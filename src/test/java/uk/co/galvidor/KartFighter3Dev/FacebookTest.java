/*
 * Checks how the dev activity reacts to Facebook session changes and carries the logged-in user
 * and friend list through saved instance state. setUp clears the release KFFacebookManager's
 * singleton by reflection, resets the Graph responses, prepares Host and builds a resumed
 * activity. Session.openActiveSession then drives the activity's session callback, and idle() runs
 * what that callback posts.
 */
package uk.co.galvidor.KartFighter3Dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.facebook.GraphStandIn;
import com.facebook.Session;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import uk.co.galvidor.DevRunner;
import uk.co.galvidor.Host;
import uk.co.galvidor.KartFighter3.KFFacebookManager;

/** The dev activity's Facebook parts: its session callback, and saving and restoring the user and friends. */
@RunWith(DevRunner.class)
public class FacebookTest
{
	private ActivityController<KartFighter3> mController;

	@Before
	public void setUp() throws Exception
	{
		forgetManager();
		GraphStandIn.reset();
		Host.prepare();
		mController = Robolectric.buildActivity(KartFighter3.class).setup();
		idle();
	}

	// The release manager's singleton is package-private; a new one is what a new process gets.
	private static void forgetManager() throws Exception
	{
		Field tField = KFFacebookManager.class.getDeclaredField("INSTANCE");
		tField.setAccessible(true);
		tField.set(null, null);
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}


	@Test
	public void sessionOpenedWhileResumedFetchesTheUser()
	{
		mController.pause();
		Session.openActiveSession(mController.get(), true, null);
		idle();
		// A session opened while the activity is paused must not fetch the user.
		assertFalse(Host.gameLog().contains("nativeSetFBID 1001"));
		mController.resume();
		// Closing and clearing the token makes the next open a fresh login, which this time comes
		// while resumed and so fetches the user.
		Session.getActiveSession().closeAndClearTokenInformation();
		Session.openActiveSession(mController.get(), true, null);
		idle();
		assertTrue(Host.gameLog().containsAll(List.of("nativeSetFirstName Ada", "nativeSetLastName Lovelace", "nativeSetFBID 1001")));
		assertTrue(KFFacebookManager.sharedManager().getIsLoggedIn());
	}

	@Test
	public void recreatedActivityRestoresTheSavedUserAndFriends() throws Exception
	{
		Session.openActiveSession(mController.get(), true, null);
		idle();
		// Friends are loaded before saving so the bundle holds them as well as the user.
		KFFacebookManager.getAppUsers();
		idle();
		Bundle tState = new Bundle();
		mController.saveInstanceState(tState);
		// With the manager forgotten, the new activity can only rebuild the user and friends from
		// the saved bundle.
		forgetManager();
		ShadowLog.clear();
		Robolectric.buildActivity(KartFighter3.class).setup(tState);
		KFFacebookManager tManager = KFFacebookManager.sharedManager();
		assertEquals("1001", tManager.getCurrentFBUser().getId());
		// getFriend counts from zero: index 2 is the third friend, Eve.
		assertEquals("Eve", tManager.getFriend(2).getFirstName());
		// Eve Fox's entry has an empty picture field, hence the two spaces before true.
		assertTrue(Host.gameLog().containsAll(List.of("nativeSetFirstName Ada", "nativeSetLastName Lovelace", "nativeSetFBID 1001",
				"nativeAddFriend 2001 Ben Bolt https://graph.example/2001.jpg true",
				"nativeAddFriend 2002 Cy Dee https://graph.example/2002.jpg false",
				"nativeAddFriend 2003 Eve Fox  true", "nativeOnGotAppUsers")));
	}
}

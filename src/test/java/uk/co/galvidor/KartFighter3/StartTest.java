/*
 * Starts the activity with every manager in place and checks that each manager holds this activity
 * and that device traits reach the game. setUp clears the games manager singleton, builds the
 * activity and idles the main looper. renderer() fakes a GL context whose every call returns the
 * given name.
 */
package uk.co.galvidor.KartFighter3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import uk.co.galvidor.Host;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	private ActivityController<KartFighter3> controller;

	@Before
	public void setUp() throws Exception
	{
		Host.prepare();
		KFGooglePlayManager.INSTANCE = null;
		controller = Robolectric.buildActivity(KartFighter3.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static GL10 renderer(String name)
	{
		// The handler returns name for every method, so glGetString yields that name.
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> name);
	}

	@Test
	public void startsAndStopsWithEveryStandIn()
	{
		KartFighter3 activity = controller.get();
		// A normal start tells the game nothing.
		assertEquals(Arrays.asList(), Host.gameLog());
		assertSame(activity, KartFighter3.INSTANCE);
		assertSame(activity, IabManager.MAIN_ACTIVITY);
		assertSame(activity, KFAdManager.MAIN_INSTANCE);
		assertSame(activity, KFFacebookManager.MAIN_INSTANCE);
		assertSame(activity, KFGooglePlayManager.MAIN_ACTIVITY);
		assertSame(activity, APKExpansionFileManager.MAIN_ACTIVITY);
		assertSame(activity, ConnectionListener.MAIN_ACTIVITY);
		assertNotNull(KFGooglePlayManager.sharedManager().mGamesClient);
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void denseScreenUsesLargeScale()
	{
		assertTrue(Host.gameLog().contains("nativeSetUseLargeScale true"));
	}

	@Test
	public void lowMemoryAndRendererNameReachTheGame()
	{
		ShadowLog.clear();
		controller.get().onLowMemory();
		controller.get().onSurfaceCreated(renderer("Mali-400"), null);
		controller.get().onSurfaceCreated(renderer("M"), null);
		controller.get().onSurfaceCreated(null, null);
		// Low memory sends "low". Only Mali-400 is sent as the renderer name; the name M and a
		// null GL add nothing.
		assertEquals("[nativeSendLowMemoryWarning low, nativeSendVersion Mali-400]", Host.gameLog().toString());
	}
}

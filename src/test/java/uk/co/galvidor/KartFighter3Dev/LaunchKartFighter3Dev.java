package uk.co.galvidor.KartFighter3Dev;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import uk.co.galvidor.DevRunner;
import uk.co.galvidor.Host;

/** Starts the dev build as a phone would and stops it: mvn -B -q test -Dtest=LaunchKartFighter3Dev */
@RunWith(DevRunner.class)
public class LaunchKartFighter3Dev
{
	@Test
	public void launch() throws Exception
	{
		ShadowLog.stream = System.out;
		Host.prepare();
		ActivityController<KartFighter3> controller = Robolectric.buildActivity(KartFighter3.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause().stop().destroy();
	}
}

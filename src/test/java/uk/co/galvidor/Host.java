package uk.co.galvidor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.android.vending.billing.InAppBillingServiceStandIn;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part that a phone gives and Robolectric does not: the app's signing certificate and
 * the Play Store's billing service, bound to the billing stand-in.
 */
public final class Host
{
	public static final String BILLING_BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	public static final String BILLING_PACKAGE = "com.android.vending";

	private Host()
	{
	}

	public static void prepare() throws PackageManager.NameNotFoundException
	{
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
		info.signatures = new Signature[] { new Signature("3082010a0282010100") };
		shadowOf(app.getPackageManager()).installPackage(info);

		Intent bind = new Intent(BILLING_BIND_ACTION).setPackage(BILLING_PACKAGE);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(BILLING_PACKAGE, "com.android.vending.billing.InAppBillingService"),
				InAppBillingServiceStandIn.get());
	}

	/** What the game was told since the log was last cleared: "<method> <args>" each. */
	public static List<String> gameLog()
	{
		List<String> told = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("game"))
		{
			told.add(item.msg);
		}
		return told;
	}
}

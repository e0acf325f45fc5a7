package com.android.vending.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Test side of the billing stand-in: the only way to make it paid, its key, what it recorded,
 * and waiting for the billing work that runs off the UI thread.
 */
public final class PlayStore
{
	private PlayStore()
	{
	}

	static InAppBillingServiceStandIn store()
	{
		return InAppBillingServiceStandIn.get();
	}

	public static void reset()
	{
		synchronized ( store() )
		{
			store().paid = false;
			store().context = null;
			store().owned.clear();
			store().calls.clear();
		}
	}

	/** Makes the store sell; its buy screen's intent is made with this context. */
	public static void pay(Context pContext)
	{
		store().context = pContext;
		store().paid = true;
	}

	/** The Base64 X.509 public key the store signs purchases with. */
	public static String key()
	{
		return Base64.encodeToString(store().keys.getPublic().getEncoded(), Base64.NO_WRAP);
	}

	/** Each call the store answered, as "<method> <argument> <response>". */
	public static List<String> calls()
	{
		return store().calls;
	}

	/**
	 * Starts and destroys the activity while the store holds back its answers to the billing
	 * threads, then lets billing finish. Gives what the billing threads died of.
	 */
	public static List<Throwable> quitAtStart(Class<? extends Activity> pActivity) throws InterruptedException
	{
		List<Throwable> tDied = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler tHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> tDied.add(e));
		try
		{
			synchronized ( store() )
			{
				Robolectric.buildActivity(pActivity).setup().pause().stop().destroy();
			}
			settle();
		}
		finally
		{
			Thread.setDefaultUncaughtExceptionHandler(tHandler);
		}
		return tDied;
	}

	public static boolean owns(String pSku)
	{
		return store().owned.containsKey(pSku);
	}

	public static String token(String pSku)
	{
		return store().owned.get(pSku)[2];
	}

	/** Buys an item as another device of the user would. */
	public static void buy(String pSku)
	{
		store().getBuyIntent(3, "elsewhere", pSku, "inapp", "");
	}

	/** The result the buy screen gives after a successful buy of the SKU. */
	public static Intent screenResult(String pSku)
	{
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", store().owned.get(pSku)[0])
				.putExtra("INAPP_DATA_SIGNATURE", store().owned.get(pSku)[1]);
	}

	/** Runs the main looper until no billing thread is left and the looper is idle. */
	public static void settle() throws InterruptedException
	{
		for ( int i = 0; i < 500; i++ )
		{
			shadowOf(Looper.getMainLooper()).idle();
			boolean tBusy = Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("IabHelper"));
			if ( !tBusy && shadowOf(Looper.getMainLooper()).isIdle() )
			{
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("billing work did not finish");
	}
}

/*
 * Drives the game's in-app billing through IabManager's static calls on an activity set up by
 * Robolectric. Each test checks two things: the billing messages the game receives, taken from
 * Host's game log, and the calls that reach PlayStore. setUp resets the static manager and the
 * store, then start() builds the activity and settles the store's queued work. Purchases that
 * should reach the game need useStoreKey() first, which swaps in a helper built with the store's
 * key; tests that skip it expect the game to hear nothing. buy() wraps one full purchase round
 * trip and checks that the purchasing flag opens and closes around it.
 */
package uk.co.galvidor.KartFighter3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.ServiceConnection;

import com.android.vending.billing.PlayStore;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import uk.co.galvidor.Host;

/** Billing of the release build, called as the game calls it, against the Play billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest
{
	private static final String CASH = "uk.co.galvidor.KartFighter3.BagOfCash";
	private static final String DOUBLER = "uk.co.galvidor.KartFighter3.CoinDoubler";
	private ActivityController<KartFighter3> mController;

	@Before
	public void setUp() throws Exception
	{
		// Clears static billing state left by an earlier test, so the activity's start-up builds a
		// fresh manager.
		IabManager.INSTANCE = null;
		IabManager.transactions = 0;
		PlayStore.reset();
		Host.prepare();
	}

	private void start() throws Exception
	{
		// setup() runs create, start and resume. settle() then lets the store finish its queued
		// start-up work. Clearing ShadowLog afterwards keeps start-up messages out of later game()
		// results.
		mController = Robolectric.buildActivity(KartFighter3.class).setup();
		PlayStore.settle();
		ShadowLog.clear();
	}

	/** What the game was told about billing. */
	private static List<String> game()
	{
		// Keeps only billing messages, so output from other managers never disturbs the exact list
		// comparisons.
		return Host.gameLog().stream().filter(m -> m.startsWith("nativeAdd") || m.startsWith("nativeProvide") || m.startsWith("nativeSetIab")).collect(Collectors.toList());
	}

	/** Puts a helper that trusts the store's key in place of the manager's. */
	private static void useStoreKey() throws Exception
	{
		// The old helper is disposed before it is replaced, so its service connection does not
		// linger beside the new one.
		IabManager.sharedManager().mHelper.dispose();
		IabHelper tHelper = new IabHelper(IabManager.MAIN_ACTIVITY, PlayStore.key());
		tHelper.startSetup(r -> { });
		// Setup runs on the store's queue, so the helper is swapped in only after settle() has let
		// it finish.
		PlayStore.settle();
		IabManager.sharedManager().mHelper = tHelper;
	}

	/** Buys through the game's call, delivers the buy screen's result and gives the token. */
	private String buy(String pId, String pSku, int pResult, Intent pData) throws Exception
	{
		IabManager.purchaseProduct(pId);
		assertTrue(IabManager.isPurchasing());
		assertEquals(201, shadowOf(mController.get()).getLastIntentSenderRequest().requestCode);
		// Read before the result is delivered, so the caller can match it against the transaction
		// message.
		String tToken = PlayStore.token(pSku);
		// A null pData means the store's own successful screen result for pSku; tests pass their
		// own Intent to simulate a cancelled screen. 201 matches the request code asserted for the
		// launched buy screen.
		mController.get().onActivityResult(201, pResult, pData == null ? PlayStore.screenResult(pSku) : pData);
		PlayStore.settle();
		assertFalse(IabManager.isPurchasing());
		return tToken;
	}

	@Test
	public void startLoadsCatalogue() throws Exception
	{
		start();
		assertTrue(IabManager.sharedManager().mIabAvailable);
		assertTrue(PlayStore.calls().contains("isBillingSupported inapp 0"));
		assertEquals("$0.99", IabManager.getCostOfProduct(CASH));
		assertEquals("Coin Doubler", IabManager.getNameOfProduct(DOUBLER));
		assertEquals("", IabManager.getCostOfProduct("unknown"));
		assertEquals("", IabManager.getNameOfProduct("unknown"));
	}

	@Test
	public void noPlayStoreDisablesBilling() throws Exception
	{
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(Host.BILLING_BIND_ACTION);
		Robolectric.buildActivity(KartFighter3.class).setup();
		PlayStore.settle();
		// With the bind action unbindable, "billing disabled" is the only billing message the game
		// receives.
		assertEquals(List.of("nativeSetIabEnabled false"), game());
		assertFalse(IabManager.sharedManager().mIabAvailable);
		assertEquals("", IabManager.getCostOfProduct(CASH));
		IabManager.purchaseProduct(CASH);
		assertFalse(IabManager.isPurchasing());
		assertTrue(PlayStore.calls().isEmpty());
	}

	@Test
	public void purchaseProduct() throws Exception
	{
		start();
		IabManager.purchaseProduct(CASH);
		// Without PlayStore.pay the buy intent is still requested, but no screen is launched and
		// no purchase stays open.
		assertFalse(IabManager.isPurchasing());
		assertTrue(PlayStore.calls().contains("getBuyIntent bag_of_cash 1"));
		assertNull(shadowOf(mController.get()).getLastIntentSenderRequest());
		assertEquals(List.of(), game());

		PlayStore.pay(mController.get());
		useStoreKey();
		String tCash = buy(CASH, "bag_of_cash", Activity.RESULT_OK, null);
		String tDoubler = buy(DOUBLER, "coin_doubler", Activity.RESULT_OK, null);
		// Each purchase yields a transaction message carrying the token's first 16 characters,
		// then the content grant, in purchase order.
		assertEquals(List.of("nativeAddTransaction " + tCash.substring(0, 16), "nativeProvideContentForProduct " + CASH,
				"nativeAddTransaction " + tDoubler.substring(0, 16), "nativeProvideContentForProduct " + DOUBLER), game());
		// The bag of cash is consumed after granting, while the coin doubler stays owned.
		assertTrue(PlayStore.calls().contains("consumePurchase bag_of_cash 0"));
		assertFalse(PlayStore.owns("bag_of_cash"));
		assertTrue(PlayStore.owns("coin_doubler"));
	}

	@Test
	public void unverifiedOrCancelledPurchaseIsRefused() throws Exception
	{
		start();
		PlayStore.pay(mController.get());
		IabManager.purchaseProduct(CASH);
		// A result with a request code other than 201 is ignored, so the purchase stays open.
		mController.get().onActivityResult(7, Activity.RESULT_OK, PlayStore.screenResult("bag_of_cash"));
		assertTrue(IabManager.isPurchasing());
		mController.get().onActivityResult(201, Activity.RESULT_OK, PlayStore.screenResult("bag_of_cash"));
		PlayStore.settle();
		assertFalse(IabManager.isPurchasing());
		// Without useStoreKey the purchase is not consumed, and nothing reaches the game.
		assertTrue(PlayStore.owns("bag_of_cash"));

		useStoreKey();
		// A cancelled screen with response code 1 still closes the purchase but tells the game
		// nothing.
		buy(DOUBLER, "coin_doubler", Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
		assertEquals(List.of(), game());
	}

	@Test
	public void restorePurchasesRegrantsCoinDoubler() throws Exception
	{
		start();
		PlayStore.pay(mController.get());
		PlayStore.buy("bag_of_cash");
		PlayStore.buy("coin_doubler");
		IabManager.restorePurchases();
		// With the manager's own key, restoring grants nothing.
		assertEquals(List.of(), game());

		useStoreKey();
		IabManager.restorePurchases();
		// Restoring grants only the coin doubler again; the bag of cash stays owned but is not
		// re-granted.
		assertEquals(List.of("nativeAddTransaction " + PlayStore.token("coin_doubler").substring(0, 16), "nativeProvideContentForProduct " + DOUBLER), game());
		assertTrue(PlayStore.owns("bag_of_cash"));
	}

	@Test
	public void getTransactionsForProductTellsOwnedPurchases() throws Exception
	{
		start();
		PlayStore.pay(mController.get());
		PlayStore.buy("bag_of_cash");
		useStoreKey();
		IabManager.sharedManager().getTransactionsForProduct(CASH);
		// Unlike the purchase flow, this message carries the whole token rather than its first 16
		// characters.
		assertEquals(List.of("nativeAddTransaction " + PlayStore.token("bag_of_cash")), game());
	}

	@Test
	public void quitRightAfterStartEndsBillingQuietly() throws Exception
	{
		// The store answers the start-up inventory query only after the activity is gone.
		List<Throwable> tDied = PlayStore.quitAtStart(KartFighter3.class);
		assertTrue(PlayStore.calls().contains("getPurchases inapp 0"));
		assertEquals(List.of(), tDied);
	}

	@Test
	public void alertAndDestroy() throws Exception
	{
		start();
		IabManager.alert("Not enough cash");
		AlertDialog tDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(tDialog.isShowing());
		assertEquals("Not enough cash", shadowOf(tDialog).getMessage().toString());

		// Kept so it can be looked up among the unbound connections after destroy.
		ServiceConnection tConnection = IabManager.sharedManager().mHelper.mServiceConn;
		mController.pause().stop().destroy();
		assertNull(IabManager.sharedManager().mHelper);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(tConnection));
		PlayStore.calls().clear();
		IabManager.purchaseProduct(CASH);
		IabManager.sharedManager().getTransactionsForProduct(CASH);
		// After destroy the helper is null, so purchase and transaction calls reach no store
		// method.
		assertTrue(PlayStore.calls().isEmpty());
		assertFalse(IabManager.isPurchasing());
	}
}

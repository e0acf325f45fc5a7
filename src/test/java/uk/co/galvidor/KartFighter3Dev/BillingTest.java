/*
 * Exercises the dev build's IabManager through its static calls, with billing served by PlayStore
 * and buy-screen results fed back through the activity's onActivityResult. setUp clears the
 * manager's singleton and transaction count and resets the store but builds no activity. Tests
 * therefore call start(), or build the activity their own way when start-up itself is under test.
 * PlayStore.settle() follows each step the billing helper finishes asynchronously, and game()
 * narrows the game log to billing messages.
 */
package uk.co.galvidor.KartFighter3Dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.android.vending.billing.PlayStore;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import uk.co.galvidor.DevRunner;
import uk.co.galvidor.Host;
import uk.co.galvidor.KartFighter3.IabHelper;

/** Billing of the dev build, called as the game calls it, against the Play billing stand-in. */
@RunWith(DevRunner.class)
public class BillingTest
{
	private static final String CASH = "uk.co.galvidor.KartFighter3.BagOfCash";
	private ActivityController<KartFighter3> mController;

	@Before
	public void setUp() throws Exception
	{
		IabManager.INSTANCE = null;
		IabManager.transactions = 0;
		PlayStore.reset();
		Host.prepare();
	}

	private void start() throws Exception
	{
		mController = Robolectric.buildActivity(KartFighter3.class).setup();
		PlayStore.settle();
		ShadowLog.clear();
	}

	/** What the game was told about billing. */
	private static List<String> game()
	{
		// Only messages beginning nativeAdd, nativeProvide or nativeSetIab are kept, so other
		// start-up messages cannot break the exact-list checks.
		return Host.gameLog().stream().filter(m -> m.startsWith("nativeAdd") || m.startsWith("nativeProvide") || m.startsWith("nativeSetIab")).collect(Collectors.toList());
	}

	/** Puts a helper that trusts the store's key in place of the manager's. */
	private static void useStoreKey() throws Exception
	{
		// The manager's own helper rejects the store's signatures, as unverifiedPurchaseIsRefused
		// shows; a helper made from PlayStore.key() accepts them. The old helper is disposed and
		// the new one's setup settled before it is swapped into the field.
		IabManager.sharedManager().mHelper.dispose();
		IabHelper tHelper = new IabHelper(IabManager.MAIN_ACTIVITY, PlayStore.key());
		tHelper.startSetup(r -> { });
		PlayStore.settle();
		IabManager.sharedManager().mHelper = tHelper;
	}

	/** Buys bag of cash through the game's call and delivers the buy screen's result. */
	private String buyCash() throws Exception
	{
		IabManager.purchaseProduct(CASH);
		assertTrue(IabManager.isPurchasing());
		// The token is read before the result is delivered, while the purchase is still owned at
		// the store.
		String tToken = PlayStore.token("bag_of_cash");
		// Request code 201 is delivered as the buy screen's result; the purchase must be pending
		// before it and finished once the store settles.
		mController.get().onActivityResult(201, Activity.RESULT_OK, PlayStore.screenResult("bag_of_cash"));
		PlayStore.settle();
		assertFalse(IabManager.isPurchasing());
		return tToken;
	}

	@Test
	public void startLoadsCatalogue() throws Exception
	{
		start();
		assertTrue(IabManager.sharedManager().mIabAvailable);
		assertEquals("$2.99", IabManager.getCostOfProduct("uk.co.galvidor.KartFighter3.TreasureChest"));
		// A product without a listed price is expected to give the empty string, not null.
		assertEquals("", IabManager.getCostOfProduct("uk.co.galvidor.KartFighter3.CoinDoubler"));
	}

	@Test
	public void nullBinderDisablesBilling() throws Exception
	{
		// A null binder for the billing bind intent leaves the manager with no service, so the
		// game is told billing is off and a later buy neither starts nor reaches the store.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(Host.BILLING_BIND_ACTION).setPackage(Host.BILLING_PACKAGE), null, null);
		Robolectric.buildActivity(KartFighter3.class).setup();
		PlayStore.settle();
		assertEquals(List.of("nativeSetIabEnabled false"), game());
		assertFalse(IabManager.sharedManager().mIabAvailable);
		IabManager.purchaseProduct(CASH);
		assertFalse(IabManager.isPurchasing());
		assertTrue(PlayStore.calls().isEmpty());
	}

	@Test
	public void purchaseProduct() throws Exception
	{
		start();
		IabManager.purchaseProduct(CASH);
		assertFalse(IabManager.isPurchasing());
		// Before pay() the store answers the buy request with response 1, user cancelled, so
		// nothing is pending and the game hears nothing; the game's id BagOfCash reaches the store
		// as SKU bag_of_cash.
		assertTrue(PlayStore.calls().contains("getBuyIntent bag_of_cash 1"));
		assertEquals(List.of(), game());

		PlayStore.pay(mController.get());
		useStoreKey();
		String tToken = buyCash();
		// The transaction is named by the token's first 16 characters, and a verified buy is
		// consumed, so the store no longer owns it.
		assertEquals(List.of("nativeAddTransaction " + tToken.substring(0, 16), "nativeProvideContentForProduct " + CASH), game());
		assertFalse(PlayStore.owns("bag_of_cash"));
	}

	@Test
	public void unverifiedPurchaseIsRefused() throws Exception
	{
		start();
		PlayStore.pay(mController.get());
		buyCash();
		// Without useStoreKey the signature check fails: the purchase is neither consumed nor
		// reported to the game.
		assertTrue(PlayStore.owns("bag_of_cash"));
		assertEquals(List.of(), game());
	}

	@Test
	public void getTransactionsForProductTellsOwnedPurchases() throws Exception
	{
		start();
		PlayStore.pay(mController.get());
		PlayStore.buy("bag_of_cash");
		useStoreKey();
		IabManager.sharedManager().getTransactionsForProduct(CASH);
		// An owned purchase found by the inventory query is reported with its full token, unlike
		// buyCash's 16-character prefix.
		assertEquals(List.of("nativeAddTransaction " + PlayStore.token("bag_of_cash")), game());
	}

	@Test
	public void quitRightAfterStartEndsBillingQuietly() throws Exception
	{
		// The store answers the start-up inventory query only after the activity is gone.
		List<Throwable> tDied = PlayStore.quitAtStart(KartFighter3.class);
		// The start-up inventory query, type inapp with response 0, must still have been made, and
		// the list of what threw as the activity went away must be empty.
		assertTrue(PlayStore.calls().contains("getPurchases inapp 0"));
		assertEquals(List.of(), tDied);
	}

	@Test
	public void alertAndDestroy() throws Exception
	{
		start();
		IabManager.alert("Not enough cash");
		AlertDialog tDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Not enough cash", shadowOf(tDialog).getMessage().toString());

		mController.pause().stop().destroy();
		// Destroying the activity disposes the helper and nulls the field, so later purchase and
		// inventory calls must do nothing and leave the store's call list empty.
		assertNull(IabManager.sharedManager().mHelper);
		PlayStore.calls().clear();
		IabManager.purchaseProduct(CASH);
		IabManager.sharedManager().getTransactionsForProduct(CASH);
		assertTrue(PlayStore.calls().isEmpty());
	}
}

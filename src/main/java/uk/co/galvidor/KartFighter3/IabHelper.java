package uk.co.galvidor.KartFighter3;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to the Play Store's in-app billing service (version 3): sets up the connection, queries
 * purchases and product details, runs the purchase flow and consumes purchases. Every purchase is
 * checked against the app's public key (SHA1withRSA, X.509 in Base64); one that does not verify
 * is left out or refused. Async operations run one at a time off the UI thread and their
 * listeners hear on the UI thread.
 */
public class IabHelper
{
	// The store's response codes used here, and the helper's own error codes.
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	static final int IABHELPER_BAD_RESPONSE = -1002;
	static final int IABHELPER_VERIFICATION_FAILED = -1003;
	static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	static final int IABHELPER_USER_CANCELLED = -1005;
	static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	static final String ITEM_TYPE_INAPP = "inapp";

	// The keys of the store's bundles and intents.
	static final String RESPONSE_CODE = "RESPONSE_CODE";
	static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
	static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, IabPurchase info);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(IabPurchase purchase, IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, IabInventory inv);
	}

	Context mContext;
	String mSignatureBase64;
	boolean mDebugLog = false;
	boolean mSetupDone = false;
	boolean mAsyncInProgress = false;
	boolean mDisposed = false;
	IInAppBillingService mService;
	ServiceConnection mServiceConn;

	// The purchase flow waiting for its result.
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey)
	{
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable)
	{
		mDebugLog = enable;
	}

	public Context getContext()
	{
		return mContext;
	}

	/**
	 * Binds to the billing service; the listener hears whether billing v3 in-app items are
	 * supported. May be called once only.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		if ( mServiceConn != null )
		{
			throw new IllegalStateException("IabHelper is already set up.");
		}

		logDebug("Starting in-app billing setup.");
		mServiceConn = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				// Disposed before the service connected.
				if ( mServiceConn != this )
				{
					return;
				}
				mService = IInAppBillingService.Stub.asInterface(service);
				if ( mService == null )
				{
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
					return;
				}
				try
				{
					int tResponse = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
					mSetupDone = tResponse == BILLING_RESPONSE_RESULT_OK;
					listener.onIabSetupFinished(new IabResult(tResponse, mSetupDone ? "Setup successful." : "Billing v3 is not supported."));
				}
				catch ( RemoteException e )
				{
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				// After dispose the service is let go by dispose or by the last async operation.
				if ( mServiceConn == this )
				{
					mService = null;
				}
			}
		};

		Intent tIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		if ( mContext.bindService(tIntent, mServiceConn, Context.BIND_AUTO_CREATE) == false )
		{
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	/**
	 * Unbinds from the billing service. The helper is not set up afterwards. An async operation
	 * still running ends quietly: it keeps the service until it is done and its listener hears
	 * nothing.
	 */
	public void dispose()
	{
		logDebug("Disposing.");
		if ( mServiceConn != null )
		{
			mContext.unbindService(mServiceConn);
		}
		mSetupDone = false;
		mServiceConn = null;
		mPurchaseListener = null;
		synchronized ( this )
		{
			mDisposed = true;
			if ( mAsyncInProgress == false )
			{
				mService = null;
			}
		}
	}

	/**
	 * Asks the store for a buy intent and starts it for a result, which comes back through
	 * handleActivityResult. A refusal from the store tells the listener at once.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		checkSetupDone("launchPurchaseFlow");
		logDebug("Constructing buy intent for " + sku);
		try
		{
			Bundle tBuy = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int tResponse = tBuy.getInt(RESPONSE_CODE);
			if ( tResponse != BILLING_RESPONSE_RESULT_OK )
			{
				listener.onIabPurchaseFinished(new IabResult(tResponse, "Unable to buy item."), null);
				return;
			}
			PendingIntent tPending = tBuy.getParcelable(RESPONSE_BUY_INTENT);
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(tPending.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		}
		catch ( IntentSender.SendIntentException e )
		{
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		}
		catch ( RemoteException e )
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow."), null);
		}
	}

	/**
	 * Handles the buy screen's result. Returns false if it is not the result of the pending
	 * purchase flow.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if ( requestCode != mRequestCode || mPurchaseListener == null )
		{
			return false;
		}
		OnIabPurchaseFinishedListener tListener = mPurchaseListener;
		mPurchaseListener = null;

		if ( data == null )
		{
			tListener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in purchase result."), null);
			return true;
		}

		int tResponse = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		String tData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String tSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
		logDebug("Purchase result: " + resultCode + " response " + tResponse);

		if ( resultCode == Activity.RESULT_OK && tResponse == BILLING_RESPONSE_RESULT_OK )
		{
			if ( verifyPurchase(tData, tSignature) == false )
			{
				logWarn("Purchase signature verification FAILED.");
				tListener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
				return true;
			}
			IabPurchase tPurchase;
			try
			{
				tPurchase = new IabPurchase(ITEM_TYPE_INAPP, tData, tSignature);
			}
			catch ( JSONException e )
			{
				tListener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
				return true;
			}
			tListener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), tPurchase);
		}
		else if ( resultCode == Activity.RESULT_OK )
		{
			tListener.onIabPurchaseFinished(new IabResult(tResponse, "Problem purchasing item."), null);
		}
		else if ( resultCode == Activity.RESULT_CANCELED )
		{
			tListener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		}
		else
		{
			tListener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener)
	{
		queryInventoryAsync(true, null, listener);
	}

	/**
	 * Off the UI thread: the owned purchases and, if asked, the details of the owned SKUs and of
	 * moreSkus. The listener hears on the UI thread.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener)
	{
		checkSetupDone("queryInventory");
		flagStartAsync("refresh inventory");
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final IabInventory tInventory = new IabInventory();
				IabResult tResult;
				try
				{
					int tResponse = queryPurchases(tInventory, ITEM_TYPE_INAPP);
					if ( tResponse == BILLING_RESPONSE_RESULT_OK && querySkuDetails )
					{
						tResponse = querySkuDetails(tInventory, moreSkus);
					}
					tResult = new IabResult(tResponse, tResponse == BILLING_RESPONSE_RESULT_OK ? "Inventory refresh successful." : "Error refreshing inventory.");
				}
				catch ( RemoteException e )
				{
					tResult = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				}
				catch ( JSONException e )
				{
					tResult = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				flagEndAsync();
				final IabResult tFinal = tResult;
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						if ( mDisposed == false )
						{
							listener.onQueryInventoryFinished(tFinal, tInventory);
						}
					}
				});
			}
		}, "IabHelper").start();
	}

	/**
	 * Adds to inv each owned purchase of itemType whose signature verifies, and returns the
	 * store's response code.
	 */
	public int queryPurchases(IabInventory inv, String itemType) throws JSONException, RemoteException
	{
		Bundle tOwned = mService.getPurchases(3, mContext.getPackageName(), itemType, null);
		int tResponse = tOwned.getInt(RESPONSE_CODE);
		if ( tResponse != BILLING_RESPONSE_RESULT_OK )
		{
			logDebug("getPurchases() failed: " + tResponse);
			return tResponse;
		}

		ArrayList<String> tData = tOwned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
		ArrayList<String> tSignatures = tOwned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
		if ( tData == null || tSignatures == null )
		{
			return IABHELPER_BAD_RESPONSE;
		}
		for ( int i = 0; i < tData.size(); i++ )
		{
			if ( verifyPurchase(tData.get(i), tSignatures.get(i)) )
			{
				inv.addPurchase(new IabPurchase(itemType, tData.get(i), tSignatures.get(i)));
			}
			else
			{
				logWarn("Purchase signature verification FAILED, purchase left out.");
			}
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	/**
	 * Off the UI thread: consumes the purchase. The listener hears on the UI thread.
	 */
	public void consumeAsync(final IabPurchase purchase, final OnConsumeFinishedListener listener)
	{
		checkSetupDone("consume");
		flagStartAsync("consume");
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				IabResult tResult;
				try
				{
					int tResponse = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
					tResult = new IabResult(tResponse, (tResponse == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
				}
				catch ( RemoteException e )
				{
					tResult = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming sku " + purchase.getSku());
				}
				flagEndAsync();
				final IabResult tFinal = tResult;
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						if ( mDisposed == false )
						{
							listener.onConsumeFinished(purchase, tFinal);
						}
					}
				});
			}
		}, "IabHelper").start();
	}

	int querySkuDetails(IabInventory inv, List<String> moreSkus) throws RemoteException, JSONException
	{
		ArrayList<String> tSkus = new ArrayList<String>(inv.getAllOwnedSkus());
		if ( moreSkus != null )
		{
			for ( String tSku : moreSkus )
			{
				if ( tSkus.contains(tSku) == false )
				{
					tSkus.add(tSku);
				}
			}
		}
		if ( tSkus.isEmpty() )
		{
			return BILLING_RESPONSE_RESULT_OK;
		}

		Bundle tQuery = new Bundle();
		tQuery.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, tSkus);
		Bundle tDetails = mService.getSkuDetails(3, mContext.getPackageName(), ITEM_TYPE_INAPP, tQuery);
		int tResponse = tDetails.getInt(RESPONSE_CODE);
		if ( tResponse != BILLING_RESPONSE_RESULT_OK )
		{
			return tResponse;
		}
		ArrayList<String> tList = tDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
		if ( tList == null )
		{
			return IABHELPER_BAD_RESPONSE;
		}
		for ( String tJson : tList )
		{
			inv.addSkuDetails(new IabSkuDetails(tJson));
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	/**
	 * True only if the signature is the app key's SHA1withRSA signature of the data.
	 */
	boolean verifyPurchase(String signedData, String signature)
	{
		if ( signedData == null || signature == null || mSignatureBase64 == null )
		{
			return false;
		}
		try
		{
			PublicKey tKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature tVerifier = Signature.getInstance("SHA1withRSA");
			tVerifier.initVerify(tKey);
			tVerifier.update(signedData.getBytes(StandardCharsets.UTF_8));
			return tVerifier.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch ( GeneralSecurityException | IllegalArgumentException e )
		{
			logWarn("Signature check failed: " + e);
			return false;
		}
	}

	void checkSetupDone(String operation)
	{
		if ( mSetupDone == false )
		{
			throw new IllegalStateException("IabHelper is not set up. Can't perform operation: " + operation);
		}
	}

	synchronized void flagStartAsync(String operation)
	{
		if ( mAsyncInProgress == true )
		{
			throw new IllegalStateException("Can't start async operation (" + operation + ") because another async operation is in progress.");
		}
		mAsyncInProgress = true;
	}

	synchronized void flagEndAsync()
	{
		mAsyncInProgress = false;
		// Disposed while the operation ran: the service is let go now.
		if ( mDisposed == true )
		{
			mService = null;
		}
	}

	void logDebug(String msg)
	{
		if ( mDebugLog == true )
		{
			Log.d("IabHelper", msg);
		}
	}

	void logWarn(String msg)
	{
		Log.w("IabHelper", msg);
	}
}

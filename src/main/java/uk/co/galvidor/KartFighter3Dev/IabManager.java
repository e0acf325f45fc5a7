/*
 * Wraps an in-app billing helper for four products that are consumed after purchase, translating
 * between game product IDs and store SKUs and reporting results to native code through JNI. One
 * shared instance, reached through sharedManager, owns the helper and the listener objects.
 * setMainActivity must come before setup, which builds the helper from that activity and starts
 * connecting. A successful setup leads to getItemDetails, which fills the SKU-keyed price
 * dictionary and then queries owned purchases so they get consumed. A purchase runs
 * purchaseProduct, then onActivityResult, then the purchase listener, which records the token and
 * calls consumePurchase; the consume listener then grants the content.
 */
package uk.co.galvidor.KartFighter3Dev;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import uk.co.galvidor.KartFighter3.IabHelper;
import uk.co.galvidor.KartFighter3.IabInventory;
import uk.co.galvidor.KartFighter3.IabPurchase;
import uk.co.galvidor.KartFighter3.IabResult;
import uk.co.galvidor.KartFighter3.IabSkuDetails;

public class IabManager
{
	// Variables
	static IabManager INSTANCE = null;
	/**
	 * Static activity used as the helper's context, as the host of the purchase flow and as the
	 * alert dialog's context; null until setMainActivity.
	 */
	static KartFighter3 MAIN_ACTIVITY = null;
	/**
	 * Request code passed to launchPurchaseFlow, marking the purchase result that onActivityResult
	 * later forwards to the helper.
	 */
	static int PURCHASE_PRODUCT = 201;
	
	// Developer Mode
	static boolean DEV_MODE = false;
	
	// Product Identifiers
	static String SKU_BAG_OF_CASH	= "bag_of_cash";
	static String SKU_TREASURE_CHEST= "treasure_chest";
	static String SKU_TRUCK_LOAD	= "truck_load";
	static String SKU_THE_VAULT		= "the_vault";
	
	// Product IDs
	static String ID_BAG_OF_CASH	= "uk.co.galvidor.KartFighter3.BagOfCash";
	/**
	 * Game-side product IDs sent to and from native code; getSKUById and getIdBySKU pair each one
	 * with the SKU in the same position above.
	 */
	static String ID_TREASURE_CHEST = "uk.co.galvidor.KartFighter3.TreasureChest";
	static String ID_TRUCK_LOAD		= "uk.co.galvidor.KartFighter3.TruckLoad";
	static String ID_THE_VAULT		= "uk.co.galvidor.KartFighter3.TheVault";
	
	/**
	 * Null until setup and again after onDestroy; every method that uses it checks for null first,
	 * so calls made in those windows do no billing work.
	 */
	IabHelper mHelper;
	
	// Public Variables	
	Map<String, IabItem>itemsDictionary;
	
	// Private Variables
	boolean mDebugLog = false;
	
	/**
	 * mIabAvailable records the setup result; mIabEnabled can only be true while mIabAvailable is,
	 * because setIabEnabled ANDs the two.
	 */
	boolean mIabAvailable = false;
	boolean mIabEnabled = false;
	
	/**
	 * Created in setup and reused by later calls; getItemDetails passes its own anonymous listener
	 * instead.
	 */
	IabSetupFinishedListener mOnIabSetupFinishedListener = null;
	IabPurchaseFinishedListener mPurchaseFinishedListener = null;
	IabConsumeFinishedListener mOnConsumeFinishedListener = null; 
    IabQueryInventoryFinishedListener mQueryInventoryFinishedListener = null;

    
   	// Number of purchase flows currently in progress
   	static int transactions;
  	
	// Public Methods
   	public static IabManager sharedManager()
   	{
   		// The first call creates the instance and later calls return the same one, so all listener
   		// classes share its fields.
   		INSTANCE = (INSTANCE != null) ? INSTANCE : new IabManager();	
   		return INSTANCE;
   	}
   	
   	public void setup()
   	{
   		String base64EncodedPublicKey;
   		
   		// DEV_MODE picks which of the two key strings the helper receives.
   		if(IabManager.DEV_MODE)
   		{
   	   		base64EncodedPublicKey = "YOUR_DEV_LICENSE_KEY";
   		}
   		else
   		{
   			base64EncodedPublicKey = "YOUR_RELEASE_LICENSE_KEY";
   		}

   		// Turns off this class's own logDebug output; logError and logWarn still reach the log.
   		mDebugLog = false;
   		
   		// Create the helper, passing it our context and the public key to verify signatures with
   	
   		mHelper = new IabHelper(MAIN_ACTIVITY, base64EncodedPublicKey);
   		
   		// Helper debug logging stays off
   		if(mHelper != null)
        	mHelper.enableDebugLogging(false);
        
        // Set up listeners
        mOnIabSetupFinishedListener = new IabSetupFinishedListener();
        mPurchaseFinishedListener = new IabPurchaseFinishedListener();
        mOnConsumeFinishedListener = new IabConsumeFinishedListener();
        mQueryInventoryFinishedListener = new IabQueryInventoryFinishedListener();
        
        // Reset here so that isPurchasing starts out false for the new helper.
        transactions = 0;
        
       	if(mHelper != null)
       	{
           	try
           	{
           		// connect to Google Play for In-App Billing support.
           		mHelper.startSetup(mOnIabSetupFinishedListener);
          	}
           	catch(IllegalStateException e)
           	{
           		logError("IabManager::setup Helper already set up.");
           	}
           	catch(Exception e)
           	{
           		logError("IabManager::setup Unknown exception: " + e.toString());
           		e.printStackTrace();
           	}
       	}	
   	}
   	
   	public static KartFighter3 getMainActivity ()
   	{
   		return MAIN_ACTIVITY;
   	}
   	
   	public static void setMainActivity (KartFighter3 pInstance)
   	{
   		MAIN_ACTIVITY = pInstance;
   	}
    
    /**
     * Returns the flag last computed by setIabEnabled; it stays false until setup succeeds and
     * setIabEnabled(true) is called.
     */
    public boolean getIabEnabled()
   	{
    	if (!mIabEnabled)
    		if (mHelper != null)
    		{
    			mHelper.getContext();
    		}
    				
   		return mIabEnabled;
   	}

   	/**
   	 * Stores the setup outcome. False also forces purchasing off and notifies native code, while
   	 * true leaves mIabEnabled as it was.
   	 */
   	public void setIabAvailable(boolean pAvailable)
   	{
   		logDebug("IabManager::setIabAvailable pEnabled: "+ (pAvailable ? "true" : "false"));
   		
   		mIabAvailable = pAvailable;
   		
   		if (!mIabAvailable)
   			setIabEnabled(false);
   	}
   	
   	// Purchasing is only enabled while billing is available
   	public void setIabEnabled(boolean pEnabled)
   	{
   		logDebug("IabManager::setIabEnabled pEnabled: "+ (pEnabled ? "true" : "false"));
   		logDebug("IabManager::setIabEnabled mIabAvailable: "+ (mIabAvailable ? "true" : "false"));
   		
   		// Example: setIabEnabled(true) before setup succeeds gives false && true = false, and
   		// native code is told false.
   		mIabEnabled = (mIabAvailable && pEnabled);
   		
   		logDebug("IabManager::setIabEnabled mIabEnabled: "+ (mIabEnabled ? "true" : "false"));
   		
   		// Native code is notified on every call, including repeats of the same value.
   		nativeSetIabEnabled(mIabEnabled);
   	}
   	
   	public Map<String, IabItem> getItemsDictionary()
   	{
   		return itemsDictionary;
   	}
   	
   	public void setItemsDictionary(Map<String, IabItem>pItemsDictionary)
   	{
   		// The map reference itself is stored, so later changes made by either side are shared.
   		itemsDictionary = pItemsDictionary;
   	}
   	
   	/**
   	 * The host activity must forward its results here; the helper's handling of the
   	 * PURCHASE_PRODUCT result is what reaches the purchase listener, whose callback lowers
   	 * transactions.
   	 */
   	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (mHelper != null)
       	{
           	try
           	{
       			mHelper.handleActivityResult(requestCode, resultCode, data);
           	}
           	catch(IllegalStateException e)
           	{
           		logError("IabManager::onActivityResult illegal state exception.");
	        }
           	catch(Exception e)
           	{
           		logError("IabManager::onActivityResult unknown exception: " + e.toString());
           		e.printStackTrace();
           	}
       	}
	}
   	
   	public void onIabPurchaseFinished()
   	{
   		// Called once per finished purchase by the purchase listener, balancing the increment in
   		// purchaseProduct.
   		transactions--;
   	}
   	
   	public void queryInventoryAsync()
   	{
   		if (mHelper != null)
		{
			try
			{
				// Uses the shared inventory listener, which records and consumes each owned
				// purchase of the four SKUs.
				mHelper.queryInventoryAsync(mQueryInventoryFinishedListener);
			}
			catch(IllegalStateException e)
         	{
				logError("IabManager::queryInventoryAsync illegal state exception.");
	        }
         	catch(Exception e)
         	{
         		logError("IabManager::queryInventoryAsync unknown exception: " + e.toString());
         		e.printStackTrace();
         	}
		}
   	}
   	
 
   	/**
   	 * Fetches store details for all four SKUs; on success it fills itemsDictionary and then chains
   	 * into queryInventoryAsync.
   	 */
   	public void getItemDetails()
   	{
   		if (sharedManager() != null)
   		{
   			if (mHelper != null)
   			{
   				List<String> skus = sharedManager().getAllSkus();
   		   				
   				try
   				{
   					// The true argument asks the helper for SKU details along with purchases for
   					// the listed SKUs.
   					mHelper.queryInventoryAsync(true, skus, new IabHelper.QueryInventoryFinishedListener()
      				{
      					@Override
      					public void onQueryInventoryFinished(IabResult result, IabInventory inventory)
   			   			{
   			   				logDebug("IabManager::getItemDetails Query inventory finished.");
   			
   			   				// Is it a failure?
   			   				if (result.isFailure())
   			   				{
   			   					logDebug("IabManager::getItemDetails Failed to query inventory: " + result);
   			   					// On failure nothing is stored and queryInventoryAsync is not
   			   					// reached, so this path consumes no owned purchases.
   			   					return;
   			   				}
   			   				else
   			   				{
   			   					logDebug("IabManager::getItemDetails Query inventory was successful.");
   			
   			   					// Ensure we have a dictionary to populate!
   			   					if (itemsDictionary == null)
   			   					itemsDictionary = new HashMap<String, IabItem>();
   			   					
   			   					// The dictionary is created only when absent, so entries set
   			   					// earlier through setItemsDictionary survive and entries for
   			   					// matching SKUs are overwritten.
   			   					if (inventory != null)
   			   					{
   			   						List<String> skus = sharedManager().getAllSkus();
   			   						   			   						
   			   						for(int i = 0; i < skus.size(); ++i)
   			   						{
   			   							String sku = skus.get(i);
   			   							IabSkuDetails tDetails = inventory.getSkuDetails(sku);
   			   							  			   							
   			   							// A SKU with no returned details is skipped, so
   			   							// getCostOfProduct gives an empty string for it.
   			   							if (tDetails != null)
   			   							{
   			   								IabItem tItem = new IabItem();
   			   					
   			   								tItem.title = tDetails.getTitle();
   			   								logDebug("IabManager::getItemDetails tItem.title: " + tItem.title);
   			   								tItem.price = tDetails.getPrice();
   			   								logDebug("IabManager::getItemDetails tItem.price: " + tItem.price);
   			   					
   			   								// Keyed by SKU, not product ID; getCostOfProduct
   			   								// converts an ID to its SKU before the lookup.
   			   								itemsDictionary.put(sku, tItem);
   			   							}
   			   						}
   			   					}
   			   			
   			   					logDebug("IabManager::getItemDetails Setup successful. Querying inventory.");
   			   					// Runs only after the prices are stored, so the owned-purchase
   			   					// query starts only once the details query has succeeded.
   			   					queryInventoryAsync();
   			   				}
   			   			}
   					});
   				}
   				catch(IllegalStateException e)
   	         	{
   					logError("IabManager::getItemDetails illegal state exception.");
   		        }
   	         	catch(NullPointerException e)
   	         	{
   	         		logError("IabManager::getItemDetails null pointer exception.");
   	         	}
   	         	catch(Exception e)
   	         	{
   	         		logError("IabManager::getItemDetails unknown exception: " + e.toString());
   	         		e.printStackTrace();
   	         	}
   			}
   		}
   	}
   	
  	/**
  	 * Launches the store purchase flow for a game product ID; if the activity, helper or purchase
  	 * listener is missing, it returns without doing anything.
  	 */
  	public static void purchaseProduct(String pProductIdentifier)
	{
  		String sku;
  		
  		if (sharedManager() != null)
   		{
  			// An unknown ID gives a null SKU, which is still passed on to the helper.
  			sku = sharedManager().getSKUById(pProductIdentifier);

			if (getMainActivity() != null)
			{
				if (sharedManager().mHelper != null)
				{
					if (sharedManager().mPurchaseFinishedListener != null)
					{
					
						try
						{
							// The request code ties the result back through onActivityResult; the
							// empty string is the developer payload.
							sharedManager().mHelper.launchPurchaseFlow(getMainActivity(), sku, IabManager.PURCHASE_PRODUCT, sharedManager().mPurchaseFinishedListener, "");
							// Counted only after the launch returns without throwing, so a failed
							// launch leaves isPurchasing unchanged.
							transactions++;
				        }
			           	catch(IllegalStateException e)
			           	{
			           		sharedManager().logError("IabManager::purchaseProduct illegal state exception thrown");
				        }
			           	catch(NullPointerException e)
			           	{
			           		sharedManager().logError("IabManager::purchaseProduct null pointer exception thrown");
			           	}
			           	catch(Exception e)
			           	{
			           		sharedManager().logError("IabManager::purchaseProduct unknown exception thrown: " + e.toString());
			           		e.printStackTrace();
			           	}
					}
				}
			}
   		}
	}

  	public static boolean isPurchasing()
  	{
  		// True while a launched flow has not yet reached the purchase listener; for example, two
  		// launches and one finish leave a count of 1.
  		return (transactions > 0);
  	}
  	
  	/**
  	 * Asynchronous; on success the consume listener maps the SKU back to a product ID and grants
  	 * it through native code.
  	 */
  	public void consumePurchase(IabPurchase pPurchase)
  	{
  		if (mHelper != null)
  		{
  			if (mOnConsumeFinishedListener != null)
  			{
  				try
  				{
  					mHelper.consumeAsync(pPurchase, mOnConsumeFinishedListener);
				}
	           	catch(IllegalStateException e)
	           	{
	           		logError("IabManager::consumePurchase illegal state exception thrown");
		        }
	           	catch(Exception e)
	           	{
	           		logError("IabManager::consumePurchase unknown exception thrown: " + e.toString());
	           		e.printStackTrace();
	           	}
  			}
  		}
  	}
  	
  	public void provideContentForProduct(String pProductIdentifier)
	{
		// Passes the game product ID, not the SKU, to native code.
		nativeProvideContentForProduct(pProductIdentifier);
	}
  	
	public static String getCostOfProduct(String pProductIdentifier)
	{	
		// Example: ID_TRUCK_LOAD maps to truck_load, which is looked up in itemsDictionary; before
		// getItemDetails succeeds, or for an unknown ID, the result is an empty string.
		if (sharedManager() != null)
   		{
			String sku = sharedManager().getSKUById(pProductIdentifier);
		
			if (sharedManager().itemsDictionary != null)
			{
				IabItem tItem = sharedManager().itemsDictionary.get(sku);
			      	
				if (tItem != null)
					return tItem.price;
			}
   		}
		
		return "";
	}
  	
  	public void addTransaction(String pToken)
	{
		// Passes the token string on unchanged; the purchase and inventory listeners call this
		// with the token's first 16 characters.
		nativeAddTransaction(pToken);
	}
	
	public void getTransactionsForProduct(String pProductId)
	{
		// pProductId is only logged; the query covers every in-app purchase the helper reports,
		// and each full token goes to native code.
		logDebug("getTransactionsForProduct pProductId: " + pProductId);
		
		// Starts non-zero, so a thrown exception skips the loop below; the inventory is read only
		// on a zero response.
		int response = -1003;
				
		if (mHelper != null)
		{
			IabInventory inv = new IabInventory();
			
			try
			{
				// "inapp" selects one-time products rather than subscriptions.
				response = mHelper.queryPurchases(inv, "inapp");
			}
	    	catch(RemoteException e)
			{
	    		logError("RemoteException when looking up purchases.");
			}
	    	catch(JSONException e)
			{
	    		logError("JSONException when looking up purchases.");
			}
	     	catch(NullPointerException e)
	     	{
	     		logError("NullPointerException when looking up purchases.");
	     	}
	     	catch(Exception e)
	     	{
	     		logError("Exception when looking up purchases: " + e.toString());
	     		e.printStackTrace();
	     	}

	    	if (response == 0)
			{
				List<IabPurchase> tList = inv.getAllPurchases(); 

				for(int i = 0; i < tList.size(); i++)
				{
					IabPurchase tPurchase = tList.get(i);
					
					logDebug("transactionsForProduct tPurchase.getSku(): " + tPurchase.getSku());
					logDebug("transactionsForProduct tPurchase.getToken(): " + tPurchase.getToken());
					logDebug("transactionsForProduct tPurchase.getItemType(): " + tPurchase.getItemType());
					
					nativeAddTransaction(tPurchase.getToken());	
				}
			}
		}
	}
	
  	public List<String> getAllSkus()
  	{
  		// Builds a new list on each call, always in the same order, so callers can change it
  		// freely.
  		List<String> skus = new ArrayList<String>();
		
  		skus.add(SKU_BAG_OF_CASH);
  		skus.add(SKU_TREASURE_CHEST);
  		skus.add(SKU_TRUCK_LOAD);
  		skus.add(SKU_THE_VAULT);

  		return skus;
  	}

  	public String getSKUById (String pName)
	{
		// The map is rebuilt on each call; for example, ID_BAG_OF_CASH gives "bag_of_cash", and an
		// unmatched name gives null, which callers pass on.
		Map<String, String> tProducts = new HashMap<String, String>();
			
		tProducts.put(ID_BAG_OF_CASH , SKU_BAG_OF_CASH);
		tProducts.put(ID_TREASURE_CHEST , SKU_TREASURE_CHEST);
		tProducts.put(ID_TRUCK_LOAD , SKU_TRUCK_LOAD);
		tProducts.put(ID_THE_VAULT , SKU_THE_VAULT);
	  	
	  	return (tProducts.get(pName));
	}
  	
	public String getIdBySKU (String pName)
	{
		// Inverse of getSKUById; for example, "the_vault" gives ID_THE_VAULT, and an unknown SKU
		// gives null.
		Map<String, String> tProducts = new HashMap<String, String>();
			
		tProducts.put(SKU_BAG_OF_CASH , ID_BAG_OF_CASH);
		tProducts.put(SKU_TREASURE_CHEST , ID_TREASURE_CHEST);
		tProducts.put(SKU_TRUCK_LOAD , ID_TRUCK_LOAD);
		tProducts.put(SKU_THE_VAULT , ID_THE_VAULT);
	  	
	  	return (tProducts.get(pName));
	}
  	
	public static void alert(String message) 
	{
    	// The dialog is built on MAIN_ACTIVITY, so setMainActivity must have run; the null click
    	// listener leaves OK just dismissing the dialog.
    	AlertDialog.Builder bld = new AlertDialog.Builder(MAIN_ACTIVITY);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        sharedManager().logDebug("Showing alert dialog: " + message);
        bld.create().show();
	}
  	
	public void onDestroy()
	{
		if (mHelper != null) 
			mHelper.dispose();
        // Set to null even when it was already null, so every guarded method does no work until
        // setup builds a new helper.
        mHelper = null;
	}
	
	// Private Methods
	void logDebug(String msg) 
	{
        // Prints only when mDebugLog is true, and setup sets it to false.
        if (mDebugLog)
        	Log.d("KartFighter3", "IabManager::logDebug: " + msg);
    }

	void logError(String msg) 
	{
		Log.e("KartFighter3", "IabManager::logError: " + msg);
    }
	
    void logWarn(String msg) 
    {
        Log.w("KartFighter3", "IabManager::logWarn: " + msg);
    }
	
	// Native
  	public static native void nativeSetIabEnabled (Boolean pEnabled);
  	/**
  	 * These and nativeSetIabEnabled above are declared native and resolved through JNI;
  	 * nativeSetIabEnabled takes a boxed Boolean, so mIabEnabled is autoboxed on each call.
  	 */
  	public static native void nativeProvideContentForProduct(String pProductId);
	public static native void nativeAddTransaction(String pTransactionId);
}

/*
 * Wraps in-app billing behind a lazily created singleton whose helper, listeners and static state
 * pass results to native code. setup builds the IabHelper from the activity stored by
 * setMainActivity and the key for the current mode, creates the four listeners and starts setup.
 * getItemDetails then caches each SKU's title and price in itemsDictionary and runs a second
 * inventory query. purchaseProduct launches the purchase flow with request code PURCHASE_PRODUCT,
 * and the static transactions counter goes up per launch and down in onIabPurchaseFinished. Fixed
 * tables translate between the product ids passed to native code and the store SKUs.
 */
package uk.co.galvidor.KartFighter3;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class IabManager 
{
	/**
	 * Set on the first call to sharedManager; restorePurchases reads it directly, so sharedManager
	 * must have run before that static method is called.
	 */
	static IabManager INSTANCE = null;
	
	// The return code for purchase item.
	static int PURCHASE_PRODUCT = 201;
	
	// The current activity.
	static KartFighter3 MAIN_ACTIVITY;
	
	// True if development mode.
	static boolean DEV_MODE = false;
	
	// The SKUs.
    static String SKU_BAG_OF_CASH    = "bag_of_cash";
    static String SKU_TREASURE_CHEST = "treasure_chest";
    static String SKU_TRUCK_LOAD     = "truck_load";
    static String SKU_THE_VAULT      = "the_vault";
    /**
     * Unlike the other four SKUs, this one is re-granted by restorePurchases and is ignored by
     * IabConsumeFinishedListener.
     */
    static String SKU_COIN_DOUBLER   = "coin_doubler";
    
    // The product IDs.
    static String ID_BAG_OF_CASH    = "uk.co.galvidor.KartFighter3.BagOfCash";
    static String ID_TREASURE_CHEST = "uk.co.galvidor.KartFighter3.TreasureChest";
    static String ID_TRUCK_LOAD     = "uk.co.galvidor.KartFighter3.TruckLoad";
    static String ID_THE_VAULT      = "uk.co.galvidor.KartFighter3.TheVault";
    /**
     * getSKUById and getIdBySKU pair each ID_ constant with the SKU_ constant of the same suffix,
     * so a new product needs an entry in both tables and in getAllSkus.
     */
    static String ID_COIN_DOUBLER   = "uk.co.galvidor.KartFighter3.CoinDoubler";
	
	// Log debugging. Default disabled.
	boolean mDebugLog = false;

	// The helper object to access in-app purchase
	IabHelper mHelper;
    
    // True if iab is available.
	boolean mIabAvailable = false;
    
    // True if enabled.
    boolean mIabEnabled = false;
    
    // The callback for setup finished.
    IabSetupFinishedListener mOnIabSetupFinishedListener = null;
    
    // The callback for purchase finished.
    IabPurchaseFinishedListener mPurchaseFinishedListener = null;
    
    // The callback for consume finished.
    IabConsumeFinishedListener mOnConsumeFinishedListener = null;
    
    // The query inventory finished listener.
    IabQueryInventoryFinishedListener mQueryInventoryFinishedListener = null;
    
    // The map of product SKUs to product item details.
    Map<String, IabItem> itemsDictionary;
    
    // The number of transactions currently being processed.
    static int transactions;
    
    /**
     * Returns the singleton instance of the class.
     */
	public static IabManager sharedManager()
	{
		INSTANCE = INSTANCE == null ? new IabManager() : INSTANCE;
		return INSTANCE;
	}
	
	/**
	 * Setup the object.
	 */
	public void setup()
	{
		// Chosen by IabManager.DEV_MODE, which is a separate field from
		// ExpansionDownloaderService.DEV_MODE.
		String base64EncodedPublicKey = "";
		
		// Set public key.
		if ( DEV_MODE == true )
		{
			base64EncodedPublicKey = "YOUR_DEV_BASE64_PUBLIC_KEY";
		}
		else
		{
			base64EncodedPublicKey = "YOUR_BASE64_PUBLIC_KEY";
		}
		
		// Create the helper, passing it our context and the public key to verify signatures with
		mHelper = new IabHelper(MAIN_ACTIVITY, base64EncodedPublicKey);
		
        // enable debug logging (for a production application, you should set this to false).
        if ( mHelper != null )
        {
            // mDebugLog also gates this class's own logDebug, so the one flag controls both kinds
            // of output.
            mHelper.enableDebugLogging(mDebugLog);
        }
        
        // Setup callbacks.
        mOnIabSetupFinishedListener = new IabSetupFinishedListener();
        // These listeners, like the setup listener, exist before startSetup runs. purchaseProduct
        // and consumePurchase do nothing while their listener is still null, that is, before
        // setup.
        mPurchaseFinishedListener = new IabPurchaseFinishedListener();
        mOnConsumeFinishedListener = new IabConsumeFinishedListener();
        mQueryInventoryFinishedListener = new IabQueryInventoryFinishedListener();
        
        // Reset number of transactions.
        transactions = 0;
        
        // Start setup.
        if ( mHelper != null )
        {
    		try 
    		{
    			mHelper.startSetup(mOnIabSetupFinishedListener);
    		} 
    		catch ( IllegalStateException e )
    		{
                // The exception is not logged itself. Every failure here is logged and setup
                // returns normally.
                logError("IabManager::setup Helper already set up.");
    		}
    		catch ( Exception e )
    		{
                logError("IabManager::setup Unknown exception: " + e.toString());
				e.printStackTrace();
    		}
        }   
	}
	
	/**
	 * Returns the main activity.
	 */
	public static KartFighter3 getMainActivity()
	{
		return MAIN_ACTIVITY;
	}
	
	/**
	 * Sets the main activity.
	 */
	public static void setMainActivity(KartFighter3 pActivity)
	{
		// Static, so it can be set before the singleton exists. setup and alert both read it.
		MAIN_ACTIVITY = pActivity;
	}
	
	/**
	 * Returns true if in-app billing is enabled.
	 */
	public boolean getIabEnabled()
	{
		if ( mIabEnabled == false )
		{
			if ( mHelper != null )
			{
				mHelper.getContext();
			}
		}
		
		// This holds whatever setIabEnabled last computed, and is false until it is first called.
		return mIabEnabled;
	}
	
	/**
	 * Sets if in-app billing is available.
	 */
	public void setIabAvailable(boolean pAvailable)
	{
        logDebug("IabManager::setIabAvailable pEnabled: " + (pAvailable ? "true" : "false"));
        
		mIabAvailable = pAvailable;
		// Losing availability also forces enabled to false and tells native code. Gaining it
		// enables nothing, so setIabEnabled(true) has to follow.
		if ( mIabAvailable == false )
		{
			setIabEnabled(false);
		}
	}
	
	/**
	 * Sets if in-app billing is enabled.
	 */
	public void setIabEnabled(boolean pEnabled)
	{
        logDebug("IabManager::setIabEnabled pEnabled: " + (pEnabled ? "true" : "false"));
        logDebug("IabManager::setIabEnabled mIabAvailable: " + (mIabAvailable ? "true" : "false"));
        
		// Gated by availability: with mIabAvailable false, a request for true stores false; with
		// both true, it stores true.
		mIabEnabled = mIabAvailable && pEnabled;
		
        logDebug("IabManager::setIabEnabled mIabEnabled: " + (mIabEnabled ? "true" : "false"));

        // Native code is told on every call, even when the value has not changed.
        nativeSetIabEnabled(mIabEnabled);
	}
	
	/**
	 * Returns the items dictionary.
	 */
	public Map<String, IabItem> getItemsDictionary()
	{
		return itemsDictionary;
	}
	
	/**
	 * Sets the items dictionary.
	 */
	public void setItemsDictionary(Map<String, IabItem> pItemsDictionary)
	{
		// getItemDetails allocates a map only when this field is null, so after this call it fills
		// the supplied map.
		itemsDictionary = pItemsDictionary;
	}
	
	/**
	 * Handles result after a purchase.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if ( mHelper != null )
		{
    		try 
    		{
        		// Request codes are not filtered here, so the helper receives results for
        		// PURCHASE_PRODUCT and for any other request the activity forwards.
        		mHelper.handleActivityResult(requestCode, resultCode, data);
    		} 
    		catch ( IllegalStateException e )
    		{
                logError("IabManager::onActivityResult illegal state exception.");
    		}
    		catch ( Exception e )
    		{
                logError("IabManager::onActivityResult unknown exception: " + e.toString());
				e.printStackTrace();
    		}
		}
	}
	
    /**
     * Signals purchase was finished.
     */
    public void onIabPurchaseFinished()
    {
    	// Pairs with the increment after a successful launch in purchaseProduct. There is no
    	// floor, so an unpaired call takes the count from 0 to -1, and one later launch only
    	// brings it back to 0.
    	IabManager.transactions--;
    }
	
	/**
	 * Queries in-app purchase inventory.
	 */
	public void queryInventoryAsync()
	{
		if ( mHelper != null )
		{
    		try 
    		{
                // Results go to the shared listener created in setup, not to an inline callback as
                // in getItemDetails.
                mHelper.queryInventoryAsync(mQueryInventoryFinishedListener);
    		} 
    		catch ( IllegalStateException e )
    		{
                logError("IabManager::queryInventoryAsync illegal state exception.");
    		}
    		catch ( Exception e )
    		{
                logError("IabManager::queryInventoryAsync unknown exception: " + e.toString());
				e.printStackTrace();
    		}
		}
	}
	
	/**
	 * Queries the title and price of every product, then queries the inventory.
	 */
	public void getItemDetails()
	{
		// sharedManager() never returns null, so the check that counts is mHelper, which is null
		// before setup and after onDestroy.
		if ( sharedManager() != null && mHelper != null )
		{
			List<String> tSKUs = sharedManager().getAllSkus();
			
			try 
    		{
                // The true flag and the SKU list ask the helper for store details of those SKUs;
                // the anonymous listener below handles the reply.
                mHelper.queryInventoryAsync(true, tSKUs, new IabHelper.QueryInventoryFinishedListener() 
                {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, IabInventory inventory) 
                    {
                        logDebug("IabManager::getItemDetails Query inventory finished.");

                        // Did it succeed?
                        if ( result.isFailure() )
                        {
                            // Nope.
                        	logDebug("IabManager::getItemDetails Failed to query inventory: " + result);
                        }
                        // Yep.
                        else
                        {
                            logDebug("IabManager::getItemDetails Query inventory was successful.");
                            
                            // Allocated once and never cleared, so a repeat query overwrites
                            // entries by SKU and keeps entries for SKUs no longer returned.
                            if ( itemsDictionary == null )
                            {
                        		itemsDictionary = new HashMap<String, IabItem>();
                            }
                            
                            if ( inventory != null )
                            {
                                // Rebuilt rather than taken from the outer call; both lists come
                                // from getAllSkus and hold the same five SKUs.
                                List<String> tSKUs = sharedManager().getAllSkus();
                        		
                                // A SKU with no details returned gets no entry, so
                                // getCostOfProduct and getNameOfProduct give an empty string for
                                // it.
                                for ( int i = 0; i < tSKUs.size(); i++ )
                                {
                                	// Get the sku
                                	String skuString = tSKUs.get(i);
                                	
                                	// Get the details.
                                	IabSkuDetails tDetails = inventory.getSkuDetails(skuString);
                                	
                                	// Got the details?
                                	if ( tDetails != null )
                                	{
                                		// Yep. Create storage for it.
                                    	IabItem tItem = new IabItem();
                                    	
                                    	// Store the price and title.
                                    	tItem.title = tDetails.getTitle();
                                        logDebug("IabManager::getItemDetails tItem.title: " + tItem.title);
                                    	tItem.price = tDetails.getPrice();
                                        logDebug("IabManager::getItemDetails tItem.price: " + tItem.price);
                                        
                                        // Add it to the items dictionary.
                                        itemsDictionary.put(skuString, tItem);
                                	}
                                }
                            }
                            
                            logDebug("IabManager::getItemDetails Setup successful. Querying inventory.");
                            // The follow-up query runs only after a successful details query, and
                            // its results go to IabQueryInventoryFinishedListener.
                            queryInventoryAsync();
                        }
                    }
                });
    		} 
    		catch ( IllegalStateException e )
    		{
                // If the launch throws, the callback never runs and itemsDictionary stays as it
                // was.
                logError("IabManager::getItemDetails illegal state exception.");
    		}
    		catch ( NullPointerException e )
    		{
                logError("IabManager::getItemDetails null pointer exception.");
    		}
    		catch ( Exception e )
    		{
                logError("IabManager::getItemDetails unknown exception: " + e.toString());
				e.printStackTrace();
    		}
		}
	}
	
	/**
	 * Restores previous in-app purchases.
	 */
	public static void restorePurchases()
	{
		INSTANCE.logDebug("IabManager::restorePurchases");
		
		if ( INSTANCE.mHelper != null )
		{
	        IabInventory inv = new IabInventory();
	        // Starts at a non-zero value so that a thrown exception below leaves it non-zero and
	        // skips the granting block.
	        int response = -1003;
			try 
			{
				// Fills inv in place for item type "inapp" and returns the response code checked
				// below.
				response = INSTANCE.mHelper.queryPurchases(inv, "inapp");
			} 
			catch ( RemoteException e ) 
			{
                INSTANCE.logError("RemoteException when looking up purchases.");
			} 
			catch ( JSONException e ) 
			{
                INSTANCE.logError("JSONException when looking up purchases.");
			}
    		catch ( NullPointerException e )
    		{
                INSTANCE.logError("NullPointerException when looking up purchases.");
    		}
    		catch ( Exception e )
    		{
                INSTANCE.logError("Exception when looking up purchases: " + e.toString());
				e.printStackTrace();
    		}

            // 0 is BILLING_RESPONSE_RESULT_OK.
            if ( response == 0 ) 
            {
                //handle success
            	INSTANCE.logDebug("IabManager::restorePurchases BILLING_RESPONSE_RESULT_OK");
                
            	// Owned SKUs are only logged; granting is driven by the purchase list that
            	// follows.
            	List<String> tSKUs = inv.getAllOwnedSkus();
            	
            	INSTANCE.logDebug("IabManager::restorePurchases tSKUs.size(): " + tSKUs.size());
                
                for ( int i = 0; i < tSKUs.size(); i++ )
                {
                	String tSKU = tSKUs.get(i);
                	
                	INSTANCE.logDebug("IabManager::restorePurchases tSKU: " + tSKU);
                }
                
                List<IabPurchase> tList = inv.getAllPurchases();

                INSTANCE.logDebug("IabManager::restorePurchases tList.size(): " + tList.size());

                for ( int i = 0; i < tList.size(); i++ )
                {
                	IabPurchase tPurchase = tList.get(i);
                	
                    INSTANCE.logDebug("IabManager::restorePurchases tPurchase.getSku(): " + tPurchase.getSku());
                    INSTANCE.logDebug("IabManager::restorePurchases tPurchase.getToken(): " + tPurchase.getToken());
                    INSTANCE.logDebug("IabManager::restorePurchases tPurchase.getItemType(): " + tPurchase.getItemType());
                    
                    // Only the coin doubler is granted again; purchases of other SKUs are only
                    // logged.
                    if ( tPurchase.getSku().equals(SKU_COIN_DOUBLER) == true )
                    {
                        // Only the first 16 characters of the token are recorded, before the
                        // content is provided; for example, a token "abcdefghijklmnopqrst" is sent
                        // as "abcdefghijklmnop".
                        sharedManager().addTransaction(tPurchase.getToken().substring(0, 16));
                        sharedManager().provideContentForProduct( sharedManager().getIdBySKU(SKU_COIN_DOUBLER) );
                    }
                }
            } 
		}
	}
	
	/**
	 * Purchases a product.
	 */
	public static void purchaseProduct(String pProductIdentifier)
	{
		String tSKU = "";
		
		if ( sharedManager() != null )
		{
			// tSKU is null when the id is not one of the five ID_ constants, and that null is what
			// goes to launchPurchaseFlow.
			tSKU = sharedManager().getSKUById(pProductIdentifier);
			
			// Before setMainActivity and setup, nothing is launched and the counter is unchanged.
			if ( getMainActivity() != null && sharedManager().mHelper != null && sharedManager().mPurchaseFinishedListener != null )
			{
				try 
	    		{
					// The empty string is the developer payload. The outcome is delivered to
					// mPurchaseFinishedListener.
					sharedManager().mHelper.launchPurchaseFlow(getMainActivity(), tSKU, PURCHASE_PRODUCT, sharedManager().mPurchaseFinishedListener, "");
	    			// Counted only if the launch did not throw, so isPurchasing stays true from
	    			// here until onIabPurchaseFinished decrements the counter.
	    			IabManager.transactions++;
	    		} 
	    		catch ( IllegalStateException e )
	    		{
	    			sharedManager().logError("IabManager::purchaseProduct illegal state exception thrown");
	    		}
	    		catch ( NullPointerException e )
	    		{
	    			sharedManager().logError("IabManager::purchaseProduct null pointer exception thrown");
	    		}
	    		catch ( Exception e )
	    		{
	    			sharedManager().logError("IabManager::purchaseProduct unknown exception thrown: " + e.toString());
					e.printStackTrace();
	    		}
			}
		}
	}
	
	/**
	 * True if one or more purchases are being processed.
	 */
	public static boolean isPurchasing()
	{
		return IabManager.transactions > 0;
	}
	
	/**
	 * Requests the item is consumed.
	 */
	public void consumePurchase(IabPurchase pPurchase)
	{
		// Nothing happens before setup. A successful consume reaches IabConsumeFinishedListener,
		// which grants the product.
		if ( mHelper != null && mOnConsumeFinishedListener != null )
		{
    		try 
    		{
				mHelper.consumeAsync(pPurchase, mOnConsumeFinishedListener);
    		} 
    		catch ( IllegalStateException e )
    		{
    			logError("IabManager::consumePurchase illegal state exception thrown");
    		}
    		catch ( Exception e )
    		{
                logError("IabManager::consumePurchase unknown exception thrown: " + e.toString());
				e.printStackTrace();
    		}
		}
	}
	
	/**
	 * Provides content.
	 */
    public void provideContentForProduct(String pProductIdentifier)
    {
		// Call to native code to process the item.
        nativeProvideContentForProduct(pProductIdentifier);
    }
    
    /**
     * Returns the product cost as a string.
     */
    public static String getCostOfProduct(String pProductIdentifier)
    {
    	if ( sharedManager() != null )
    	{
        	// Get the SKU
        	String skuString = sharedManager().getSKUById(pProductIdentifier);
        	
        	// Got the dictionary?
        	if ( sharedManager().itemsDictionary != null )
        	{
            	// Yep. Got the item?
            	IabItem tItem = sharedManager().itemsDictionary.get(skuString);
            	if ( tItem != null )
            	{
            		return tItem.price;
            	}
        	}
    	}
    	
    	// Three cases reach this point: an unknown id (getSKUById gives null, so the lookup finds
    	// nothing), no dictionary because getItemDetails has not completed, or no details stored
    	// for that SKU.
    	return "";
    }
    
    /**
     * Returns the product name as a string.
     */
    public static String getNameOfProduct(String pProductIdentifier)
    {
    	if ( sharedManager() != null )
    	{
        	// Get the SKU
        	String skuString = sharedManager().getSKUById(pProductIdentifier);
        	
        	// Got the dictionary?
        	if ( sharedManager().itemsDictionary != null )
        	{
            	// Yep. Got the item?
            	IabItem tItem = sharedManager().itemsDictionary.get(skuString);
            	if ( tItem != null )
            	{
                	return tItem.title;
            	}
        	}
    	}
    	
        // The fallbacks are the same as in getCostOfProduct.
        return "";
    }
    
    /**
     * Process a transaction.
     */
    public void addTransaction(String pToken)
    {
        // The token is passed on unchanged. restorePurchases calls this with the first 16
        // characters of a token, while getTransactionsForProduct calls native code directly with
        // the full token.
        nativeAddTransaction(pToken);
    }
    
    /**
     * Gets transactions for a product.
     */
    public void getTransactionsForProduct(String pProductId)
    {
        logDebug("getTransactionsForProduct pProductId: " + pProductId);
        
        if ( mHelper != null )
        {
	        IabInventory inv = new IabInventory();
	        // The same non-zero start as in restorePurchases, so a query that throws skips the
	        // loop.
	        int response = -1003;
			try 
			{
				// "inapp" is the item type passed to queryPurchases, as in restorePurchases.
				response = mHelper.queryPurchases(inv, "inapp");
			} 
			catch ( RemoteException e ) 
			{
                logError("RemoteException when looking up purchases.");
			} 
			catch ( JSONException e ) 
			{
                logError("JSONException when looking up purchases.");
			}
    		catch ( NullPointerException e )
    		{
                logError("NullPointerException when looking up purchases.");
    		}
    		catch ( Exception e )
    		{
                logError("Exception when looking up purchases: " + e.toString());
				e.printStackTrace();
    		}
            
            // 0 is BILLING_RESPONSE_RESULT_OK.
            if ( response == 0 ) 
            {
                //handle success
                List<IabPurchase> tList = inv.getAllPurchases();

                // pProductId is not used as a filter. Every purchase returned is sent with its
                // full token, so two owned items mean two native calls.
                for ( int i = 0; i < tList.size(); i++ )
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
    
    /**
     * Returns a list of all the product skus.
     */
	public List<String> getAllSkus()
    {
        // Each call returns a new list in a fixed order, so callers may change it without
        // affecting shared state.
        List<String> skus = new ArrayList<String>();
        skus.add(SKU_BAG_OF_CASH);
        skus.add(SKU_TREASURE_CHEST);
        skus.add(SKU_TRUCK_LOAD);
        skus.add(SKU_THE_VAULT);
        skus.add(SKU_COIN_DOUBLER);
        
        return skus;
    }
    
    /**
     * Returns the SKU of a product id.
     */
    public String getSKUById(String pName) 
    {
        // Rebuilt on every call. An unknown id returns null, which callers pass on to dictionary
        // lookups or the purchase flow.
        Map<String, String> tProducts = new HashMap<String, String>();
        tProducts.put(ID_BAG_OF_CASH, SKU_BAG_OF_CASH);
        tProducts.put(ID_TREASURE_CHEST, SKU_TREASURE_CHEST);
        tProducts.put(ID_TRUCK_LOAD, SKU_TRUCK_LOAD);
        tProducts.put(ID_THE_VAULT, SKU_THE_VAULT);
        tProducts.put(ID_COIN_DOUBLER, SKU_COIN_DOUBLER);
        
        return tProducts.get(pName);
    }
    
    /**
     * Returns the product id of a SKU.
     */
    public String getIdBySKU(String pName)
    {
        // The inverse of getSKUById, rebuilt on each call; an unknown SKU gives null.
        Map<String, String> tProducts = new HashMap<String, String>();
        tProducts.put(SKU_BAG_OF_CASH, ID_BAG_OF_CASH);
        tProducts.put(SKU_TREASURE_CHEST, ID_TREASURE_CHEST);
        tProducts.put(SKU_TRUCK_LOAD, ID_TRUCK_LOAD);
        tProducts.put(SKU_THE_VAULT, ID_THE_VAULT);
        tProducts.put(SKU_COIN_DOUBLER, ID_COIN_DOUBLER);
        
        return tProducts.get(pName);
    }
	
	/**
	 * Pops up an alert.
	 */
	public static void alert(String message)
	{
		// Built on MAIN_ACTIVITY, so setMainActivity must have been called. As with any Android
		// dialog, show() has to run on the UI thread.
		AlertDialog.Builder bld = new AlertDialog.Builder(MAIN_ACTIVITY);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		sharedManager().logDebug("Showing alert dialog: " + message);
		bld.create().show();
	}
	
	/**
	 * Releases the helper.
	 */
	public void onDestroy()
	{
        if ( mHelper != null )
        {
            // With the field nulled, each method that checks mHelper does nothing until setup runs
            // again.
            mHelper.dispose();
        }
        mHelper = null;
	}
	
	/**
	 * Logs debug.
	 */
    void logDebug(String msg) 
    { 
    	// Debug output is dropped unless mDebugLog is true, while errors and warnings are always
    	// written.
    	if ( mDebugLog == true )
    	{
    		Log.d("KartFighter3", "IabManager::logDebug: " + msg); 
    	}
    }

    /**
     * Logs an error.
     */
    void logError(String msg) 
    { 
    	Log.e("KartFighter3", "IabManager::logError: " + msg); 
    }

    /**
     * Logs a warning.
     */
    void logWarn(String msg) 
    { 
    	Log.w("KartFighter3", "IabManager::logWarn: " + msg); 
    }
    
    // Native interface methods.
    public static native void nativeSetIabEnabled(Boolean pEnabled);
    /**
     * Like nativeSetIabEnabled, these are implemented outside Java, so the native library must be
     * loaded before the first call or an UnsatisfiedLinkError is thrown.
     */
    public static native void nativeProvideContentForProduct(String pProductIdentifier);
    public static native void nativeAddTransaction(String pToken);
}

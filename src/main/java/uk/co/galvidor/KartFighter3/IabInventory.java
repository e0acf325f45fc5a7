/*
 * Holds one inventory query's result as two maps keyed by SKU, one of product details and one of
 * owned purchases; IabHelper fills them and callers read them back by SKU.
 */
package uk.co.galvidor.KartFighter3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The products' details and the user's purchases, each by SKU.
 */
public class IabInventory
{
	Map<String, IabSkuDetails> mSkuMap = new HashMap<String, IabSkuDetails>();
	Map<String, IabPurchase> mPurchaseMap = new HashMap<String, IabPurchase>();

	public IabInventory()
	{
	}

	public IabSkuDetails getSkuDetails(String sku)
	{
		return mSkuMap.get(sku);
	}

	public IabPurchase getPurchase(String sku)
	{
		return mPurchaseMap.get(sku);
	}

	public List<String> getAllOwnedSkus()
	{
		// Returns a copy of the keys, so changing the list leaves the map as it is.
		return new ArrayList<String>(mPurchaseMap.keySet());
	}

	public List<IabPurchase> getAllPurchases()
	{
		return new ArrayList<IabPurchase>(mPurchaseMap.values());
	}

	public void addSkuDetails(IabSkuDetails details)
	{
		mSkuMap.put(details.getSku(), details);
	}

	public void addPurchase(IabPurchase purchase)
	{
		// A later purchase with the same SKU replaces the earlier one.
		mPurchaseMap.put(purchase.getSku(), purchase);
	}
}

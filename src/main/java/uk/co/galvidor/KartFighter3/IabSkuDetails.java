/*
 * Reads one product's SKU, title and price from the store's JSON, once, at construction.
 */
package uk.co.galvidor.KartFighter3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store's details of one product, read from its JSON.
 */
public class IabSkuDetails
{
	String mSku;
	String mTitle;
	String mPrice;

	public IabSkuDetails(String json) throws JSONException
	{
		JSONObject tObject = new JSONObject(json);
		// optString gives an empty string rather than null for a missing key; only malformed JSON
		// throws.
		mSku = tObject.optString("productId");
		mTitle = tObject.optString("title");
		mPrice = tObject.optString("price");
	}

	public String getSku()
	{
		return mSku;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public String getPrice()
	{
		return mPrice;
	}
}

package uk.co.galvidor.KartFighter3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it: its JSON, the store's signature of that JSON and the
 * item type it was queried or bought as.
 */
public class IabPurchase
{
	String mItemType;
	String mSku;
	String mToken;
	String mDeveloperPayload;
	String mOriginalJson;
	String mSignature;

	public IabPurchase(String itemType, String json, String signature) throws JSONException
	{
		JSONObject tObject = new JSONObject(json);
		mItemType = itemType;
		mSku = tObject.optString("productId");
		mToken = tObject.optString("purchaseToken");
		mDeveloperPayload = tObject.optString("developerPayload");
		mOriginalJson = json;
		mSignature = signature;
	}

	public String getItemType()
	{
		return mItemType;
	}

	public String getSku()
	{
		return mSku;
	}

	public String getToken()
	{
		return mToken;
	}

	public String getDeveloperPayload()
	{
		return mDeveloperPayload;
	}

	public String getOriginalJson()
	{
		return mOriginalJson;
	}

	public String getSignature()
	{
		return mSignature;
	}
}

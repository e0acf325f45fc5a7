/*
 * Stand-in for the Play Store's in-app billing service (version 3): one in-process Binder that the
 * host registers for the billing bind intent. Its catalogue comes from billing-catalogue.json. It
 * answers unpaid: the user owns nothing and every buy ends as cancelled by the user. Only test code
 * can make it paid; then a buy records an owned purchase signed with the key pair made here.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class InAppBillingServiceStandIn extends IInAppBillingService.Stub
{
	static final int RESULT_OK = 0;
	static final int RESULT_USER_CANCELED = 1;
	static final int RESULT_ITEM_UNAVAILABLE = 4;
	static final int RESULT_DEVELOPER_ERROR = 5;
	static final int RESULT_ITEM_ALREADY_OWNED = 7;
	static final int RESULT_ITEM_NOT_OWNED = 8;

	private static InAppBillingServiceStandIn INSTANCE = null;

	// Set only by test code, with the context the buy screen's intent is made from.
	boolean paid = false;
	Context context = null;

	// Each call as "<method> <argument> <response>".
	final List<String> calls = new ArrayList<String>();

	// Owned purchases by SKU: { purchase JSON, signature, token }.
	final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

	final KeyPair keys;
	final Map<String, JSONObject> catalogue = new LinkedHashMap<String, JSONObject>();

	public static synchronized InAppBillingServiceStandIn get()
	{
		INSTANCE = INSTANCE == null ? new InAppBillingServiceStandIn() : INSTANCE;
		return INSTANCE;
	}

	private InAppBillingServiceStandIn()
	{
		try ( InputStream tIn = InAppBillingServiceStandIn.class.getResourceAsStream("/billing-catalogue.json") )
		{
			JSONArray tItems = new JSONArray(new String(tIn.readAllBytes(), StandardCharsets.UTF_8));
			for ( int i = 0; i < tItems.length(); i++ )
			{
				JSONObject tItem = tItems.getJSONObject(i).put("type", "inapp");
				catalogue.put(tItem.getString("productId"), tItem);
			}
			KeyPairGenerator tGenerator = KeyPairGenerator.getInstance("RSA");
			tGenerator.initialize(2048);
			keys = tGenerator.generateKeyPair();
		}
		catch ( Exception e )
		{
			throw new IllegalStateException("billing stand-in: " + e, e);
		}
	}

	@Override
	public synchronized int isBillingSupported(int apiVersion, String packageName, String type)
	{
		return record("isBillingSupported " + type, isType(type) ? RESULT_OK : RESULT_DEVELOPER_ERROR);
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		Bundle tBundle = new Bundle();
		ArrayList<String> tDetails = new ArrayList<String>();
		for ( String tSku : skusBundle.getStringArrayList("ITEM_ID_LIST") )
		{
			if ( "inapp".equals(type) && catalogue.containsKey(tSku) )
			{
				tDetails.add(catalogue.get(tSku).toString());
			}
		}
		tBundle.putStringArrayList("DETAILS_LIST", tDetails);
		tBundle.putInt("RESPONSE_CODE", record("getSkuDetails " + type, isType(type) ? RESULT_OK : RESULT_DEVELOPER_ERROR));
		return tBundle;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		Bundle tBundle = new Bundle();
		// The Play Store answers a normal buy with a BUY_INTENT and reports a cancel only in the
		// screen's result; this stub gives no BUY_INTENT and answers an unpaid buy with
		// USER_CANCELED right here.
		int tResponse = !isType(type) ? RESULT_DEVELOPER_ERROR : !paid ? RESULT_USER_CANCELED
				: !catalogue.containsKey(sku) ? RESULT_ITEM_UNAVAILABLE : owned.containsKey(sku) ? RESULT_ITEM_ALREADY_OWNED : RESULT_OK;
		if ( tResponse == RESULT_OK )
		{
			try
			{
				String tToken = UUID.randomUUID().toString();
				String tJson = new JSONObject().put("orderId", "standin." + tToken.substring(0, 8)).put("packageName", packageName)
						.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
						.put("developerPayload", developerPayload).put("purchaseToken", tToken).toString();
				Signature tSigner = Signature.getInstance("SHA1withRSA");
				tSigner.initSign(keys.getPrivate());
				tSigner.update(tJson.getBytes(StandardCharsets.UTF_8));
				// The purchase counts as owned as soon as the buy intent is made, before any
				// screen result, whereas the Play Store records it only once the user completes
				// the buy screen.
				owned.put(sku, new String[] { tJson, Base64.encodeToString(tSigner.sign(), Base64.NO_WRAP), tToken });
			}
			catch ( Exception e )
			{
				throw new IllegalStateException("billing stand-in: " + e, e);
			}
			Intent tScreen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
			tBundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, tScreen, PendingIntent.FLAG_IMMUTABLE));
		}
		tBundle.putInt("RESPONSE_CODE", record("getBuyIntent " + sku, tResponse));
		return tBundle;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		// continuationToken is ignored and no INAPP_CONTINUATION_TOKEN is ever returned, so every
		// owned purchase comes in one answer; the Play Store may split long lists.
		Bundle tBundle = new Bundle();
		ArrayList<String> tSkus = new ArrayList<String>();
		ArrayList<String> tData = new ArrayList<String>();
		ArrayList<String> tSignatures = new ArrayList<String>();
		// Every catalogue product is an in-app product, so only "inapp" lists the owned ones.
		for ( Map.Entry<String, String[]> tEntry : owned.entrySet() )
		{
			if ( "inapp".equals(type) )
			{
				tSkus.add(tEntry.getKey());
				tData.add(tEntry.getValue()[0]);
				tSignatures.add(tEntry.getValue()[1]);
			}
		}
		tBundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", tSkus);
		tBundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", tData);
		tBundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", tSignatures);
		tBundle.putInt("RESPONSE_CODE", record("getPurchases " + type, isType(type) ? RESULT_OK : RESULT_DEVELOPER_ERROR));
		return tBundle;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		for ( Map.Entry<String, String[]> tEntry : owned.entrySet() )
		{
			if ( tEntry.getValue()[2].equals(purchaseToken) )
			{
				owned.remove(tEntry.getKey());
				return record("consumePurchase " + tEntry.getKey(), RESULT_OK);
			}
		}
		return record("consumePurchase " + purchaseToken, RESULT_ITEM_NOT_OWNED);
	}

	private int record(String pCall, int pResponse)
	{
		calls.add(pCall + " " + pResponse);
		return pResponse;
	}

	private static boolean isType(String pType)
	{
		return "inapp".equals(pType) || "subs".equals(pType);
	}
}

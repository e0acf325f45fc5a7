/*
 * Handles the end of a purchase flow started by IabManager.purchaseProduct. It first lowers the
 * in-progress count, so isPurchasing clears whether the purchase succeeded or failed. For a
 * successful purchase of any of the four known SKUs, it records the first 16 characters of the
 * purchase token in native code and then starts consuming the purchase; the consume listener
 * grants the content later.
 */
package uk.co.galvidor.KartFighter3Dev;

import uk.co.galvidor.KartFighter3.IabHelper;
import uk.co.galvidor.KartFighter3.IabPurchase;
import uk.co.galvidor.KartFighter3.IabResult;

public class IabPurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener
{
	@Override
	public void onIabPurchaseFinished(IabResult result, IabPurchase purchase) 
	{   
		IabManager.sharedManager().onIabPurchaseFinished();
	      
		if (result.isFailure())
		{
			IabManager.sharedManager().logDebug("Error purchasing: " + result);
		}
		else
		{
			IabManager.sharedManager().logDebug("IabPurchaseFinishedListener::onIabPurchaseFinished purchase.getSku(): " + purchase.getSku());
			IabManager.sharedManager().logDebug("IabPurchaseFinishedListener::onIabPurchaseFinished purchase.getToken(): " + purchase.getToken());
			IabManager.sharedManager().logDebug("IabPurchaseFinishedListener::onIabPurchaseFinished purchase.getItemType(): " + purchase.getItemType());
				
			if(purchase.getSku().equals(IabManager.SKU_BAG_OF_CASH))
			{
				// substring(0, 16) needs a token of at least 16 characters or it throws; the token
				// is recorded before consumption starts.
				IabManager.sharedManager().addTransaction(purchase.getToken().substring(0, 16));
				IabManager.sharedManager().consumePurchase(purchase);
			}
			else if(purchase.getSku().equals(IabManager.SKU_TREASURE_CHEST))
			{
				IabManager.sharedManager().addTransaction(purchase.getToken().substring(0, 16));
				IabManager.sharedManager().consumePurchase(purchase);
	        }
			else if(purchase.getSku().equals(IabManager.SKU_TRUCK_LOAD))
			{
				IabManager.sharedManager().addTransaction(purchase.getToken().substring(0, 16));
				IabManager.sharedManager().consumePurchase(purchase);
			}
			else if(purchase.getSku().equals(IabManager.SKU_THE_VAULT))
			{
				IabManager.sharedManager().addTransaction(purchase.getToken().substring(0, 16));
				IabManager.sharedManager().consumePurchase(purchase);
			}
		}
	}
}

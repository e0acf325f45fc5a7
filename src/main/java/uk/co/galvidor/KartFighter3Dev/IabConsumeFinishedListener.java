/*
 * Receives the result of consuming a purchase and, on success, grants the product through
 * IabManager. The purchase's SKU is matched against the four known SKUs, mapped back to its game
 * product ID with getIdBySKU, and passed to provideContentForProduct, which hands it to native
 * code. A failed consume, or a SKU outside the four, grants nothing.
 */
package uk.co.galvidor.KartFighter3Dev;

import uk.co.galvidor.KartFighter3.IabHelper;
import uk.co.galvidor.KartFighter3.IabPurchase;
import uk.co.galvidor.KartFighter3.IabResult;

public class IabConsumeFinishedListener implements IabHelper.OnConsumeFinishedListener
{
	// Public Methods 
	@Override
	public void onConsumeFinished(IabPurchase purchase, IabResult result) 
	{
		// The purchase is read only when the result is a success, so a failed consume never looks
		// at it.
		if (result.isSuccess()) 
		{
			if(purchase.getSku().equals(IabManager.SKU_BAG_OF_CASH))
			{
				// Example: a consumed bag_of_cash purchase maps to ID_BAG_OF_CASH, and that
				// product ID, not the SKU, is what native code receives.
				IabManager.sharedManager().provideContentForProduct(IabManager.sharedManager().getIdBySKU(IabManager.SKU_BAG_OF_CASH));
				IabManager.sharedManager().logDebug("IabConsumeFinishedListener::onConsumeFinished SKU_BAG_OF_CASH COMPLETE");
            }
			else if(purchase.getSku().equals(IabManager.SKU_TREASURE_CHEST))
			{
				IabManager.sharedManager().provideContentForProduct(IabManager.sharedManager().getIdBySKU(IabManager.SKU_TREASURE_CHEST));
				IabManager.sharedManager().logDebug("IabConsumeFinishedListener::onConsumeFinished SKU_BAG_OF_CASH COMPLETE");
            }
			else if(purchase.getSku().equals(IabManager.SKU_TRUCK_LOAD))
			{
				IabManager.sharedManager().provideContentForProduct(IabManager.sharedManager().getIdBySKU(IabManager.SKU_TRUCK_LOAD));
				IabManager.sharedManager().logDebug("IabConsumeFinishedListener::onConsumeFinished SKU_BAG_OF_CASH COMPLETE");
            }
			else if(purchase.getSku().equals(IabManager.SKU_THE_VAULT))
			{
				IabManager.sharedManager().provideContentForProduct(IabManager.sharedManager().getIdBySKU(IabManager.SKU_THE_VAULT));
				IabManager.sharedManager().logDebug("IabConsumeFinishedListener::onConsumeFinished SKU_BAG_OF_CASH COMPLETE");
            }
		}
	}
}

/*
 * Handles the end of an asynchronous consume request. On success it matches the purchase's SKU
 * against four consumable SKUs held by IabManager, turns that SKU back into a product id with
 * getIdBySKU, and asks the shared manager to provide the content, which passes it on to native
 * code. A failed result, or any other SKU such as the coin doubler, is dropped without a log
 * entry.
 */
package uk.co.galvidor.KartFighter3;

/**
 * A class that is notified when the consumption of a product is complete.
 * 
 */
public class IabConsumeFinishedListener implements IabHelper.OnConsumeFinishedListener 
{
	/**
	 * Receives the purchase that IabManager.consumePurchase handed to consumeAsync, so these four
	 * products are granted here, after consumption succeeds.
	 */
	@Override
	public void onConsumeFinished(IabPurchase pPurchase, IabResult pResult) 
	{
		if ( pResult.isSuccess() == true )
		{
			if ( pPurchase.getSku().equals(IabManager.SKU_BAG_OF_CASH) == true )
			{
				IabManager.sharedManager().provideContentForProduct( IabManager.sharedManager().getIdBySKU(IabManager.SKU_BAG_OF_CASH) );
	            IabManager.sharedManager().logDebug("IabConsumeFinishedListener::onConsumeFinished SKU_BAG_OF_CASH COMPLETE");
			}
			else if ( pPurchase.getSku().equals(IabManager.SKU_TREASURE_CHEST) == true )
			{
				IabManager.sharedManager().provideContentForProduct( IabManager.sharedManager().getIdBySKU(IabManager.SKU_TREASURE_CHEST) );
	            IabManager.sharedManager().logDebug("IabConsumeFinishedListener::onConsumeFinished SKU_BAG_OF_CASH COMPLETE");
			}
			else if ( pPurchase.getSku().equals(IabManager.SKU_TRUCK_LOAD) == true )
			{
				IabManager.sharedManager().provideContentForProduct( IabManager.sharedManager().getIdBySKU(IabManager.SKU_TRUCK_LOAD) );
	            IabManager.sharedManager().logDebug("IabConsumeFinishedListener::onConsumeFinished SKU_BAG_OF_CASH COMPLETE");
			}
			else if ( pPurchase.getSku().equals(IabManager.SKU_THE_VAULT) == true )
			{
				IabManager.sharedManager().provideContentForProduct( IabManager.sharedManager().getIdBySKU(IabManager.SKU_THE_VAULT) );
	            IabManager.sharedManager().logDebug("IabConsumeFinishedListener::onConsumeFinished SKU_BAG_OF_CASH COMPLETE");
			}
		}
	}
}

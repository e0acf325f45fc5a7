package uk.co.galvidor.KartFighter3Dev;

import java.util.List;
import java.util.Map;

import uk.co.galvidor.KartFighter3.IabHelper;
import uk.co.galvidor.KartFighter3.IabInventory;
import uk.co.galvidor.KartFighter3.IabPurchase;
import uk.co.galvidor.KartFighter3.IabResult;

public class IabQueryInventoryFinishedListener implements IabHelper.QueryInventoryFinishedListener 
{
 	Map<String, IabItem>itemsDictionary;
 	
	@Override		      	
   	public void onQueryInventoryFinished(IabResult result, IabInventory inventory) 
   	{
		IabManager.sharedManager().logDebug("Query inventory finished.");
		
		// Is it a failure?
		if (result.isFailure())
		{
			IabManager.sharedManager().logError("Failed to query inventory: " + result);
			return;
		}
		else
		{
			IabManager.sharedManager().logDebug("Query inventory was successful.");
			
		    List<String> skus = IabManager.sharedManager().getAllSkus();
		    
		    boolean hasItem = false;
		    
			for(int i = 0; i < skus.size(); ++i)
			{
				hasItem = false;
				String sku = skus.get(i);
				IabPurchase tPurchase = inventory.getPurchase(sku);
				
				if (tPurchase != null && verifyDeveloperPayload(tPurchase))
					hasItem = true;
					
				IabManager.sharedManager().logDebug("User " + (hasItem ? "HAS" : "DOESNT HAVE") + " item.");
				
				if(hasItem)
				{
					IabManager.sharedManager().addTransaction(tPurchase.getToken().substring(0, 16));
					IabManager.sharedManager().consumePurchase(tPurchase);
				}
			}
		}
	 }
	 
	 boolean verifyDeveloperPayload(IabPurchase p) 
	 {
        String payload = p.getDeveloperPayload();
     
        /*
         * TODO: verify that the developer payload of the purchase is correct.
         * It will be the same one that you sent when initiating the purchase.
     
         * WARNING: Locally generating a random string when starting a
         * purchase and verifying it here might seem like a good approach,
         * but this will fail in the case where the user purchases an item
         * on one device and then uses your app on a different device,
         * because on the other device you will not have access to the
         * random string you originally generated.
         *
         * So a good developer payload has these characteristics:
         *
         * 1. If two different users purchase an item, the payload is different
         *    between them, so that one user's purchase can't be replayed to
         *    another user.
         *
         * 2. The payload must be such that you can verify it even when the app
         *    wasn't the one who initiated the purchase flow (so that items
         *    purchased by the user on one device work on other devices owned
         *    by the user).
         *
         * Using your own server to store and verify developer payloads across
         * app installations is recommended.
         */
     
        return true;
     }
}

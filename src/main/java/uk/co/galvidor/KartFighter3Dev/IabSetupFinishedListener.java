/*
 * Handles the end of billing setup. Failure marks billing unavailable, which also turns purchasing
 * off; success marks it available and starts the item-details query, which in turn leads to the
 * owned-purchase query.
 */
package uk.co.galvidor.KartFighter3Dev;

import uk.co.galvidor.KartFighter3.IabHelper;
import uk.co.galvidor.KartFighter3.IabResult;

public class IabSetupFinishedListener implements IabHelper.OnIabSetupFinishedListener 
{
	@Override
	public void onIabSetupFinished(IabResult result)
	{
		if (!result.isSuccess())
		{	
            // Oh noes, there was a problem.
            
            IabManager.sharedManager().logDebug("Problem setting up In-app Billing: " + result);
            IabManager.sharedManager().setIabAvailable(false);
        }
		else
		{
       		IabManager.sharedManager().setIabAvailable(true);
       		IabManager.sharedManager().getItemDetails();
       	}
	}
}

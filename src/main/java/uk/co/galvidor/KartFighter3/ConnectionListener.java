/*
 * Receives Play Games connection, sign-out and failure callbacks and passes them to
 * KFGooglePlayManager or to the sign-in resolution flow. A successful connection loads the player
 * id, achievements and leaderboards. A failure starts the resolution that the result offers, on
 * the main activity, and the static onActivityResult reacts to its outcome.
 */
package uk.co.galvidor.KartFighter3;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.OnSignOutCompleteListener;

public class ConnectionListener
				implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, 
                OnSignOutCompleteListener {

	static ConnectionListener INSTANCE;
	static KartFighter3 MAIN_ACTIVITY;
	
	/**
	 * Creates one instance on first use; setInstance replaces it.
	 */
	public static ConnectionListener getInstance()
	{
		INSTANCE = INSTANCE != null ? INSTANCE : new ConnectionListener();
		return INSTANCE;
	}
	
	public static void setInstance(ConnectionListener pConnectionListener)
	{
		INSTANCE = pConnectionListener;
	}
	
	public static KartFighter3 getMainActivity() 
	{
		// Falls back to KartFighter3.INSTANCE when setMainActivity was never called, and keeps
		// that value for later calls.
		if(MAIN_ACTIVITY == null)
		{
			MAIN_ACTIVITY = KartFighter3.INSTANCE;
		}
		
		return MAIN_ACTIVITY;
	}

	public static void setMainActivity(KartFighter3 mainActivity) 
	{
		MAIN_ACTIVITY = mainActivity;
	}
	
	@Override
	public void onConnected(Bundle connectionHint) {
    	KFGooglePlayManager.sharedManager().logDebug("ConnectionListener::onConnected");
    	
    	KFGooglePlayManager.sharedManager().getCurrentPlayerId();
    	
    	KFGooglePlayManager.sharedManager().loadAchievements();
    	KFGooglePlayManager.sharedManager().loadLeaderboards();
	}

	@Override
	public void onSignOutComplete() {
        
    	KFGooglePlayManager.sharedManager().logDebug("ConnectionListener::onSignOutComplete");		
	}

	@Override
	public void onDisconnected() {
    	KFGooglePlayManager.sharedManager().logDebug("ConnectionListener::onDisconnected");
	}
	
    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
		KFGooglePlayManager.sharedManager().logDebug("ConnectionListener::onConnectionFailed: " + result.getErrorCode());
		
    	try 
    	{
    		// Request code 1 tags this resolution, whose outcome comes back through
    		// onActivityResult; any exception is only printed, so a failed resolution leaves the
    		// client disconnected.
    		int requestCode = 1;
    		result.startResolutionForResult(getMainActivity(), requestCode);
		} 
    	catch (IntentSender.SendIntentException e) 
    	{
			e.printStackTrace();
		} 
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	
    }
    
    public static void onActivityResult(int requestCode, int responseCode,
            Intent intent)
    {
		KFGooglePlayManager.sharedManager().logDebug("ConnectionListener::onActivityResult requestCode: " + requestCode + " responseCode: " + responseCode);
    	
    	// When the games service asks for a reconnect, the current client is disconnected and the
    	// game is told to authenticate again; other response codes are only logged.
    	if (responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) 
    	{
        	KFGooglePlayManager.sharedManager().mGamesClient.disconnect();
        	KFGooglePlayManager.triggerGoodTimeToAuthenticate();
    	}
    }
    
    public interface GameHelperListener
    {
        void onSignInFailed();

        void onSignInSucceeded();
    }
}

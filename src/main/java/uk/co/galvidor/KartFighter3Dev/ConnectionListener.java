/*
 * Handles connection callbacks from the Play Games client. On connect it asks KFGooglePlayManager
 * for the player id, achievements and leaderboards. On failure it starts Google Play's resolution
 * screen on the main activity with request code 1. The activity passes the result to the static
 * onActivityResult, which disconnects and starts authentication again only for
 * RESULT_RECONNECT_REQUIRED. The instance and the activity are held in static fields.
 */
package uk.co.galvidor.KartFighter3Dev;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.OnSignOutCompleteListener;

public class ConnectionListener implements GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener, OnSignOutCompleteListener {

    public interface GameHelperListener {
        /** Called when sign-in fails. */
        void onSignInFailed();

        /** Called when sign-in succeeds. */
        void onSignInSucceeded();
    }



	static ConnectionListener INSTANCE;

	static KartFighter3 MAIN_ACTIVITY;

	public static ConnectionListener getInstance() {
		INSTANCE = INSTANCE != null ? INSTANCE : new ConnectionListener();
		return INSTANCE;
	}
	public static void setInstance(ConnectionListener pInstance) {
		INSTANCE = pInstance;
	}

    /**
     * When no activity was set, this falls back to KartFighter3.INSTANCE and keeps it.
     */
    public static KartFighter3 getMainActivity() {
        if(MAIN_ACTIVITY == null){
            MAIN_ACTIVITY = KartFighter3.INSTANCE;
        }
        return MAIN_ACTIVITY;
    }

    public static void setMainActivity(KartFighter3 pMainActivity) {
        MAIN_ACTIVITY = pMainActivity;
    }

	@Override
	public void onConnected(Bundle connectionHint) {

		KFGooglePlayManager.sharedManager().logDebug("ConnectionListener::onConnected");
        // As soon as the client connects, it requests the player id, then achievements, then
        // leaderboards.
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
	public void onConnectionFailed(ConnectionResult result) {

        KFGooglePlayManager.sharedManager().logDebug("ConnectionListener::onConnectionFailed: "
				+ result.getErrorCode());

        try {


            // Request code 1. The result comes back through onActivityResult.
            result.startResolutionForResult(getMainActivity(), 1);

        }
        catch (IntentSender.SendIntentException e) {

            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

	}

	public static void onActivityResult(int pRequestCode, int pResultCode, Intent pData){
        KFGooglePlayManager.sharedManager().logDebug("ConnectionListener::onActivityResult requestCode: "
                 + pRequestCode + " responseCode: " + pResultCode);

        // The request code is ignored. Only RESULT_RECONNECT_REQUIRED disconnects the client and
        // starts authentication again.
        if(pResultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED){

            // The client is disconnected first, so authentication starts again from a disconnected
            // client.
            KFGooglePlayManager.sharedManager().mGamesClient.disconnect();

            KFGooglePlayManager.triggerGoodTimeToAuthenticate();



        }

    }

}

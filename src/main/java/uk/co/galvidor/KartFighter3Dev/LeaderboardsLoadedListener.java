/*
 * Builds a map of leaderboard entries from a freshly loaded batch of leaderboard metadata, keyed
 * by leaderboard id with each score set to zero. It then hands that map to the shared manager
 * singleton and asks the manager to load scores. When the buffer holds no entries, nothing is
 * passed back and no score load is requested. The buffer is closed after either branch.
 */
package uk.co.galvidor.KartFighter3Dev;

import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.OnLeaderboardMetadataLoadedListener;

import java.util.HashMap;
import java.util.Map;

// ------------------------------------------------------------------------------------
// LeaderboardsLoadedListener
//
// ------------------------------------------------------------------------------------
public class LeaderboardsLoadedListener implements OnLeaderboardMetadataLoadedListener
{
	/**
	 * Rebuilt on each callback and only visible to the manager once passed to setScoresDictionary.
	 */
	Map<String,  GooglePlayLeaderboard> scoresDictionary;
	
	// ****************************************************************************
	// onLeaderboardMetadataLoaded
	//
	// ****************************************************************************
	@Override
	public void onLeaderboardMetadataLoaded(int statusCode, LeaderboardBuffer pBuffer)
	{	
		KFGooglePlayManager.sharedManager().logDebug("LeaderboardsLoadedListener::onLeaderboardMetadataLoaded statusCode: " + statusCode + " pBuffer.getCount(): " + pBuffer.getCount());

		// Starts as a copy of the manager's current map, which stays in this field only when the
		// buffer is empty.
		scoresDictionary = new HashMap<String,  GooglePlayLeaderboard>(KFGooglePlayManager.sharedManager().getScoresDictionary());

		// Only the entry count decides the branch; statusCode is logged but not tested.
		if (pBuffer.getCount() > 0)
		{
			// A fresh map means leaderboards missing from this load do not carry over from the
			// earlier one.
			scoresDictionary =  new HashMap<String,  GooglePlayLeaderboard>();
			
		    for (int i = 0; i < pBuffer.getCount(); i++)
		    {
		    	Leaderboard tLeaderboard = pBuffer.get(i);
		    	GooglePlayLeaderboard tGooglePlayLeaderboard = new GooglePlayLeaderboard();
		    	
		    	KFGooglePlayManager.sharedManager().logDebug("LeaderboardsLoadedListener::onLeaderboardMetadataLoaded tLeaderboard.getDisplayName(): " + tLeaderboard.getDisplayName());
		    	tGooglePlayLeaderboard.displayName = tLeaderboard.getDisplayName();

		    	KFGooglePlayManager.sharedManager().logDebug("LeaderboardsLoadedListener::onLeaderboardMetadataLoaded tLeaderboard.getLeaderboardId(): " + tLeaderboard.getLeaderboardId());
		    	tGooglePlayLeaderboard.id = tLeaderboard.getLeaderboardId();
		    	tGooglePlayLeaderboard.score = 0;
		    	
		    	// If two entries share an id, the later one replaces the earlier.
		    	scoresDictionary.put(tGooglePlayLeaderboard.id, tGooglePlayLeaderboard);
		    }
		    
			// Notify manager that we've got the leaderboard info
			KFGooglePlayManager.sharedManager().setScoresDictionary(scoresDictionary);
			// Runs after setScoresDictionary, so the manager already holds the new map when score
			// loading begins.
			KFGooglePlayManager.sharedManager().loadLeaderboardScores();
		}		
		// Reached whether or not any entries were found.
		pBuffer.close();
	}
}

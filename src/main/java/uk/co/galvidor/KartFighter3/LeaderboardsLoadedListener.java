/*
 * Builds the leaderboard dictionary from freshly loaded leaderboard metadata, then starts loading
 * scores into it. Each leaderboard becomes an entry with its id, display name and a zero score.
 * The new map replaces the manager's dictionary before the score load begins. An empty buffer
 * changes nothing and requests no scores.
 */
package uk.co.galvidor.KartFighter3;

import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.OnLeaderboardMetadataLoadedListener;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsLoadedListener implements OnLeaderboardMetadataLoadedListener
{
	Map<String, GooglePlayLeaderboard> scoresDictionary;
	@Override
	public void onLeaderboardMetadataLoaded(int statusCode, LeaderboardBuffer pBuffer)
	{
		KFGooglePlayManager.sharedManager().logDebug("LeaderboardsLoadedListener::onLeaderboardMetadataLoaded statusCode: " + statusCode + " pBuffer.getCount(): " + pBuffer.getCount());
		// Create the dictionary
		scoresDictionary = new HashMap<String, GooglePlayLeaderboard>(KFGooglePlayManager.sharedManager().getScoresDictionary());
		if (pBuffer.getCount() > 0) {
			// Entries are not merged: the copy made above is discarded, so leaderboards missing
			// from this load drop out of the dictionary.
			scoresDictionary = new HashMap<String, GooglePlayLeaderboard>();

			for (int i=0; i < pBuffer.getCount(); i++) {
				Leaderboard tLeaderboard = pBuffer.get(i);
				GooglePlayLeaderboard tGooglePlayLeaderboard = new GooglePlayLeaderboard();
				KFGooglePlayManager.sharedManager().logDebug("LeaderboardsLoadedListener::onLeaderboardMetadataLoaded tLeaderboard.getDisplayName(): " + tLeaderboard.getDisplayName());
				tGooglePlayLeaderboard.displayName = tLeaderboard.getDisplayName();
				KFGooglePlayManager.sharedManager().logDebug("LeaderboardsLoadedListener::onLeaderboardMetadataLoaded tLeaderboard.getLeaderboardId(): " + tLeaderboard.getLeaderboardId());
				tGooglePlayLeaderboard.id = tLeaderboard.getLeaderboardId();
				tGooglePlayLeaderboard.score = 0;
				// Keyed by id, so a repeated id keeps only the last leaderboard read.
				scoresDictionary.put(tGooglePlayLeaderboard.id, tGooglePlayLeaderboard);
			}

			// The map is stored before scores are requested, so the score callbacks start from
			// these entries rather than from older data.
			KFGooglePlayManager.sharedManager().setScoresDictionary(scoresDictionary);
			KFGooglePlayManager.sharedManager().loadLeaderboardScores();

		}
		pBuffer.close();
	}
}

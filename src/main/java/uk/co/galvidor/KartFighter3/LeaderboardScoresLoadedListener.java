/*
 * Merges the scores of one loaded leaderboard into the manager's shared dictionary of
 * leaderboards. It works on a copy of that dictionary, finds or creates the entry for the first
 * leaderboard in the buffer, and fills in score and rank from the first score entry. When no score
 * comes back, it asks the manager to load the same leaderboard again over a narrower timespan. The
 * copy is then stored back on the manager and both buffers are closed.
 */
package uk.co.galvidor.KartFighter3;

import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.OnLeaderboardScoresLoadedListener;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardScoresLoadedListener implements OnLeaderboardScoresLoadedListener
{
	/**
	 * Working copy, rebuilt on every callback; the manager holds the shared map, and this field
	 * only carries the copy until it is stored back.
	 */
	Map<String, GooglePlayLeaderboard> scoresDictionary;
	@Override
	public void onLeaderboardScoresLoaded(	int statusCode,
											LeaderboardBuffer pLeaderboardBuffer,
											LeaderboardScoreBuffer pScoreBuffer
		)
	{
		KFGooglePlayManager.sharedManager().logDebug("LeaderboardScoresLoadedListener::onLeaderboardScoresLoaded statusCode: " + statusCode + " pLeaderboardBuffer.getCount(): " + pLeaderboardBuffer.getCount() + " pScoreBuffer.getCount(): " + pScoreBuffer.getCount());
		// Load scores into the dictionary
		scoresDictionary = new HashMap<String, GooglePlayLeaderboard>(KFGooglePlayManager.sharedManager().getScoresDictionary());
		// Only the first leaderboard in the buffer is read. An empty buffer skips all the merging,
		// and the unchanged copy is still written back below.
		if (pLeaderboardBuffer.getCount()>0) {
			Leaderboard tLeaderboard = pLeaderboardBuffer.get(0);
			if (tLeaderboard != null) {
				KFGooglePlayManager.sharedManager().logDebug("LeaderboardScoresLoadedListener::onLeaderboardScoresLoaded tLeaderboard.getDisplayName(): " + tLeaderboard.getDisplayName());
				String tLeaderboardDisplayName = tLeaderboard.getDisplayName();
				KFGooglePlayManager.sharedManager().logDebug("LeaderboardScoresLoadedListener::onLeaderboardScoresLoaded tLeaderboard.getLeaderboardId(): " + tLeaderboard.getLeaderboardId());
				String tLeaderboardId = tLeaderboard.getLeaderboardId();
				// Entries are keyed by leaderboard id. A missing entry gets a placeholder with
				// zero score and rank and an all-time timespan, so the code below always has an
				// object to update or check.
				GooglePlayLeaderboard tGooglePlayLeaderboard = scoresDictionary.get(tLeaderboardId);
				if (tGooglePlayLeaderboard==null) {
					KFGooglePlayManager.sharedManager().logDebug("LeaderboardScoresLoadedListener::onLeaderboardScoresLoaded tGooglePlayLeaderboard: null");
					tGooglePlayLeaderboard = new GooglePlayLeaderboard();
					tGooglePlayLeaderboard.displayName = tLeaderboardDisplayName;
					tGooglePlayLeaderboard.id = tLeaderboardId;
					tGooglePlayLeaderboard.score = 0;
					tGooglePlayLeaderboard.displayScore = "0";
					tGooglePlayLeaderboard.rank = 0;
					tGooglePlayLeaderboard.displayRank = "0";
					tGooglePlayLeaderboard.timespan = GooglePlayLeaderboard.TIMESPAN_ALL_TIME;
					scoresDictionary.put(tLeaderboardId, tGooglePlayLeaderboard);
				} else {
					KFGooglePlayManager.sharedManager().logDebug("LeaderboardScoresLoadedListener::onLeaderboardScoresLoaded tGooglePlayLeaderboard: not null");
				}
				// Only the first score entry is used; any further entries in the buffer are
				// ignored.
				if (pScoreBuffer.getCount() > 0) {
					LeaderboardScore tScore = pScoreBuffer.get(0);
					if (tScore!=null) {
						KFGooglePlayManager.sharedManager().logDebug("LeaderboardScoresLoadedListener::onLeaderboardScoresLoaded tScore.getRawScore(): " + tScore.getRawScore());
						long score = tScore.getRawScore();
						KFGooglePlayManager.sharedManager().logDebug("LeaderboardScoresLoadedListener::onLeaderboardScoresLoaded tScore.getDisplayScore(): " + tScore.getDisplayScore());
						String displayScore = tScore.getDisplayScore();
						KFGooglePlayManager.sharedManager().logDebug("LeaderboardScoresLoadedListener::onLeaderboardScoresLoaded tScore.getRank(): " + tScore.getRank());
						long rank = tScore.getRank();
						KFGooglePlayManager.sharedManager().logDebug("LeaderboardScoresLoadedListener::onLeaderboardScoresLoaded tScore.getDisplayRank(): " + tScore.getDisplayRank());
						String displayRank = tScore.getDisplayRank();
						
						// The entry is updated in place, so the put stores the same object under
						// the same key.
						tGooglePlayLeaderboard.score = score;
						tGooglePlayLeaderboard.displayScore = displayScore;
						tGooglePlayLeaderboard.rank = rank;
						tGooglePlayLeaderboard.displayRank = displayRank;
						scoresDictionary.put(tLeaderboardId, tGooglePlayLeaderboard);
					} else {
						KFGooglePlayManager.sharedManager().logDebug("LeaderboardScoresLoadedListener::onLeaderboardScoresLoaded tScore: null");
					}
				} else {
					KFGooglePlayManager.sharedManager().logDebug("LeaderboardScoresLoadedListener::onLeaderboardScoresLoaded pScoreBuffer.getCount(): 0");
					// With no score, the entry's stored timespan picks the next request: all-time
					// asks for this week, and this week asks for today. For example, a new
					// placeholder is set to TIMESPAN_ALL_TIME, so it triggers a this-week load.
					// Any other timespan ends the chain with no further request.
					if (tGooglePlayLeaderboard.timespan == GooglePlayLeaderboard.TIMESPAN_ALL_TIME) {
						KFGooglePlayManager.sharedManager().logDebug("LeaderboardScoresLoadedListener::onLeaderboardScoresLoaded THIS_WEEK");
						KFGooglePlayManager.sharedManager().loadLeaderboardScore(tLeaderboardId, GooglePlayLeaderboard.TIMESPAN_THIS_WEEK);
					} else if (tGooglePlayLeaderboard.timespan == GooglePlayLeaderboard.TIMESPAN_THIS_WEEK) {
						KFGooglePlayManager.sharedManager().logDebug("LeaderboardScoresLoadedListener::onLeaderboardScoresLoaded TODAY");
						KFGooglePlayManager.sharedManager().loadLeaderboardScore(tLeaderboardId, GooglePlayLeaderboard.TIMESPAN_TODAY);
					} //else finished loading scores
				}
			} else {
				KFGooglePlayManager.sharedManager().logDebug("LeaderboardScoresLoadedListener::onLeaderboardScoresLoaded tLeaderboard: null");
			}
		}
		
		// The buffers are closed only after every value has been copied out of them into plain
		// fields and strings.
		KFGooglePlayManager.sharedManager().setScoresDictionary(scoresDictionary);
		pLeaderboardBuffer.close();
		pScoreBuffer.close();
	}
}

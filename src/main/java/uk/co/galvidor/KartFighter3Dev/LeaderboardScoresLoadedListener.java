/*
 * Merges a Google Play leaderboard score result into the score map held by KFGooglePlayManager.
 * Each call copies that map, reads only the first leaderboard and the first score, creates a
 * default entry for an unseen leaderboard id, then writes the score and rank into it. When no
 * score comes back, it requests the same leaderboard again over a shorter timespan: all-time, then
 * this week, then today. The map is always handed back to the manager, and both buffers are closed
 * at the end.
 */
package uk.co.galvidor.KartFighter3Dev;

import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.OnLeaderboardScoresLoadedListener;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardScoresLoadedListener implements OnLeaderboardScoresLoadedListener {
	
	/**
	 * Rebuilt on every callback; it holds the copy that is passed back to the manager.
	 */
	Map<String, GooglePlayLeaderboard> scoresDictionary;
	
	@Override
	public void onLeaderboardScoresLoaded(int statusCode, LeaderboardBuffer pLeaderboardBuffer, LeaderboardScoreBuffer pScoreBuffer) {
		KFGooglePlayManager.sharedManager().logDebug("LeaderboardScoresLoadedListener::onLeaderboardScoresLoaded statusCode: " + statusCode +
				" pLeaderboardBuffer.getCount(): " + pLeaderboardBuffer.getCount() +
				" pScoreBuffer.getCount(): " + pScoreBuffer.getCount());
		
		// The copy is shallow. An existing GooglePlayLeaderboard is the same object in both maps,
		// so updating it below also changes the manager's entry before setScoresDictionary runs.
		scoresDictionary = new HashMap<String, GooglePlayLeaderboard>(KFGooglePlayManager.sharedManager().getScoresDictionary());
		
		if (pLeaderboardBuffer.getCount() > 0)
		{
			// Only the first leaderboard is used; any others in the buffer are ignored.
			Leaderboard tLeaderboard = pLeaderboardBuffer.get(0);
			if (tLeaderboard != null)
			{
				KFGooglePlayManager.sharedManager().logDebug("LeaderboardScoresLoadedListener::onLeaderboardScoresLoaded tLeaderboard.getDisplayName(): " + tLeaderboard.getDisplayName());
				String tLeaderboardDisplayName = tLeaderboard.getDisplayName();
				KFGooglePlayManager.sharedManager().logDebug("LeaderboardScoresLoadedListener::onLeaderboardScoresLoaded tLeaderboard.getLeaderboardId(): " + tLeaderboard.getLeaderboardId());
				String tLeaderboardId = tLeaderboard.getLeaderboardId();

				GooglePlayLeaderboard tGooglePlayLeaderboard = scoresDictionary.get(tLeaderboardId);
				if (tGooglePlayLeaderboard == null)
				{
					KFGooglePlayManager.sharedManager().logDebug("LeaderboardScoresLoadedListener::onLeaderboardScoresLoaded tGooglePlayLeaderboard: null");
					// A new entry starts at zero score and rank with the all-time timespan, so the
					// retry chain below begins from all-time.
					tGooglePlayLeaderboard = new GooglePlayLeaderboard();
					tGooglePlayLeaderboard.displayName = tLeaderboardDisplayName;
					tGooglePlayLeaderboard.id = tLeaderboardId;
					tGooglePlayLeaderboard.score = 0;
					tGooglePlayLeaderboard.displayScore = "0";
					tGooglePlayLeaderboard.rank = 0;
					tGooglePlayLeaderboard.displayRank = "0";
					tGooglePlayLeaderboard.timespan = GooglePlayLeaderboard.TIMESPAN_ALL_TIME;
					scoresDictionary.put(tLeaderboardId, tGooglePlayLeaderboard);
				}
				else
				{
					KFGooglePlayManager.sharedManager().logDebug("LeaderboardScoresLoadedListener::onLeaderboardScoresLoaded tGooglePlayLeaderboard: not null");
				}

				if (pScoreBuffer.getCount() > 0)
				{

					// As with leaderboards, only the first score in the buffer is read.
					LeaderboardScore tScore = pScoreBuffer.get(0);
					if (tScore != null)
					{
						KFGooglePlayManager.sharedManager().logDebug("LeaderboardScoresLoadedListener::onLeaderboardScoresLoaded tScore.getRawScore(): " + tScore.getRawScore());
						long score = tScore.getRawScore();
						KFGooglePlayManager.sharedManager().logDebug("LeaderboardScoresLoadedListener::onLeaderboardScoresLoaded tScore.getDisplayScore(): " + tScore.getDisplayScore());
						String displayScore = tScore.getDisplayScore();

						KFGooglePlayManager.sharedManager().logDebug("LeaderboardScoresLoadedListener::onLeaderboardScoresLoaded tScore.getRank(): " + tScore.getRank());
						long rank = tScore.getRank();
						KFGooglePlayManager.sharedManager().logDebug("LeaderboardScoresLoadedListener::onLeaderboardScoresLoaded tScore.getDisplayRank(): " + tScore.getDisplayRank());
						String displayRank = tScore.getDisplayRank();

						// Values are copied into plain fields before the buffers are closed at the
						// end.
						tGooglePlayLeaderboard.score = score;
						tGooglePlayLeaderboard.displayScore = displayScore;

						tGooglePlayLeaderboard.rank = rank;
						tGooglePlayLeaderboard.displayRank = displayRank;
						
						scoresDictionary.put(tLeaderboardId, tGooglePlayLeaderboard);
					}
					else
					{
						KFGooglePlayManager.sharedManager().logDebug("LeaderboardScoresLoadedListener::onLeaderboardScoresLoaded tScore: null");					
					}
				}
				else
				{
					//re-request for different timespan
					KFGooglePlayManager.sharedManager().logDebug("LeaderboardScoresLoadedListener::onLeaderboardScoresLoaded pScoreBuffer.getCount(): 0");
					
					// The next timespan depends on the stored entry's timespan, which this method
					// sets only when it creates the entry. An entry already at TODAY gets no
					// further request.
					if (tGooglePlayLeaderboard.timespan == GooglePlayLeaderboard.TIMESPAN_ALL_TIME)
					{
						KFGooglePlayManager.sharedManager().logDebug("LeaderboardScoresLoadedListener::onLeaderboardScoresLoaded THIS_WEEK");					
						
						KFGooglePlayManager.sharedManager().
						loadLeaderboardScore(tLeaderboardId, 
								GooglePlayLeaderboard.TIMESPAN_THIS_WEEK);
					}	
					else if (tGooglePlayLeaderboard.timespan == GooglePlayLeaderboard.TIMESPAN_THIS_WEEK)
					{
						KFGooglePlayManager.sharedManager().logDebug("LeaderboardScoresLoadedListener::onLeaderboardScoresLoaded TODAY");					
						
						KFGooglePlayManager.sharedManager().
						loadLeaderboardScore(tLeaderboardId, 
								GooglePlayLeaderboard.TIMESPAN_TODAY);					
					}
				}

			}
			else
			{
				KFGooglePlayManager.sharedManager().logDebug("LeaderboardScoresLoadedListener::onLeaderboardScoresLoaded tLeaderboard: null");
			}
		}
		
		// Runs even when the leaderboard buffer is empty; in that case the manager gets back an
		// unchanged copy.
		KFGooglePlayManager.sharedManager().setScoresDictionary(scoresDictionary);
		// Closed only after every value has been read from both buffers.
		pLeaderboardBuffer.close();
		pScoreBuffer.close();
	}
}

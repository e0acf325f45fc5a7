/*
 * Stand-in for Google Play Games' OnLeaderboardScoresLoadedListener.
 */
package com.google.android.gms.games.leaderboard;

public interface OnLeaderboardScoresLoadedListener
{
	void onLeaderboardScoresLoaded(int pStatusCode, LeaderboardBuffer pLeaderboards, LeaderboardScoreBuffer pScores);
}

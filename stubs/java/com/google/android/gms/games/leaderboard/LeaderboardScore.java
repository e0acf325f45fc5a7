/*
 * Stand-in for Google Play Games' LeaderboardScore: one entry of a leaderboard.
 */
package com.google.android.gms.games.leaderboard;

public interface LeaderboardScore
{
	long getRawScore();

	String getDisplayScore();

	long getRank();

	String getDisplayRank();
}

/*
 * Stand-in for Google Play Games' Leaderboard: one leaderboard's metadata.
 */
package com.google.android.gms.games.leaderboard;

public interface Leaderboard
{
	String getLeaderboardId();

	String getDisplayName();
}

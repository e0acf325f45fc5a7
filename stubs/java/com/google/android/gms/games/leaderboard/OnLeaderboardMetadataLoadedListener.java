/*
 * Stand-in for Google Play Games' OnLeaderboardMetadataLoadedListener.
 */
package com.google.android.gms.games.leaderboard;

public interface OnLeaderboardMetadataLoadedListener
{
	void onLeaderboardMetadataLoaded(int pStatusCode, LeaderboardBuffer pBuffer);
}

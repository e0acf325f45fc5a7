/*
 * Stand-in for Google Play Games' LeaderboardScoreBuffer: the scores one load hands back.
 */
package com.google.android.gms.games.leaderboard;

import java.util.List;

public class LeaderboardScoreBuffer
{
	private final List<LeaderboardScore> mItems;

	public LeaderboardScoreBuffer(List<LeaderboardScore> pItems)
	{
		mItems = pItems;
	}

	public int getCount()
	{
		return mItems.size();
	}

	public LeaderboardScore get(int pIndex)
	{
		return mItems.get(pIndex);
	}
}

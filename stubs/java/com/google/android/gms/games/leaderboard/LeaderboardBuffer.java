/*
 * Stand-in for Google Play Games' LeaderboardBuffer: the leaderboards one load hands back.
 */
package com.google.android.gms.games.leaderboard;

import java.util.List;

public class LeaderboardBuffer
{
	private final List<Leaderboard> mItems;

	public LeaderboardBuffer(List<Leaderboard> pItems)
	{
		mItems = pItems;
	}

	public int getCount()
	{
		return mItems.size();
	}

	public Leaderboard get(int pIndex)
	{
		return mItems.get(pIndex);
	}
}

/*
 * Stand-in for Google Play Games' LeaderboardBuffer: the leaderboards one load hands back.
 */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.data.DataBuffer;

import java.util.List;

public class LeaderboardBuffer extends DataBuffer<Leaderboard>
{
	public LeaderboardBuffer(List<Leaderboard> pItems)
	{
		super(pItems);
	}
}

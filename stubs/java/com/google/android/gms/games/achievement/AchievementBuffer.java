/*
 * Stand-in for Google Play Games' AchievementBuffer: the achievements one load hands back.
 */
package com.google.android.gms.games.achievement;

import java.util.List;

public class AchievementBuffer
{
	private final List<Achievement> mItems;

	public AchievementBuffer(List<Achievement> pItems)
	{
		mItems = pItems;
	}

	public int getCount()
	{
		return mItems.size();
	}

	public Achievement get(int pIndex)
	{
		return mItems.get(pIndex);
	}
}

/*
 * Stand-in for Google Play Games' AchievementBuffer: the achievements one load hands back.
 */
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.data.DataBuffer;

import java.util.List;

public class AchievementBuffer extends DataBuffer<Achievement>
{
	public AchievementBuffer(List<Achievement> pItems)
	{
		super(pItems);
	}
}

/*
 * Stand-in for Google Play Games' OnAchievementsLoadedListener.
 */
package com.google.android.gms.games.achievement;

public interface OnAchievementsLoadedListener
{
	void onAchievementsLoaded(int pStatusCode, AchievementBuffer pBuffer);
}

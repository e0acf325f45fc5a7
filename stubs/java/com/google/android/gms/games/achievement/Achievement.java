/*
 * Stand-in for Google Play Games' Achievement: one achievement as the player holds it.
 */
package com.google.android.gms.games.achievement;

public interface Achievement
{
	int STATE_UNLOCKED = 0;
	int STATE_REVEALED = 1;
	int STATE_HIDDEN = 2;

	String getName();

	int getState();

	int getType();
}

/*
 * Stand-in for the Google Play Games Player: the signed-in player.
 */
package com.google.android.gms.games;

public interface Player
{
	String getPlayerId();

	String getDisplayName();
}

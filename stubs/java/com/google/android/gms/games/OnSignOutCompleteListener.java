/*
 * Stand-in for Google Play Games' OnSignOutCompleteListener.
 */
package com.google.android.gms.games;

public interface OnSignOutCompleteListener
{
	void onSignOutComplete();
}

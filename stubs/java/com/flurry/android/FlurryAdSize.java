/*
 * Stand-in for Flurry's ad size (old Flurry Android SDK, not available here). Only the size the
 * game asks for.
 */
package com.flurry.android;

public enum FlurryAdSize
{
	FULLSCREEN
}

/*
 * Stand-in for Flurry's ad type (old Flurry Android SDK, not available here). The stand-in ad
 * service serves only video ads.
 */
package com.flurry.android;

public enum FlurryAdType
{
	VIDEO
}

/*
 * Stand-in for the Facebook SDK 3's SessionDefaultAudience (the SDK is not available here).
 */
package com.facebook;

public enum SessionDefaultAudience
{
	NONE,
	ONLY_ME,
	FRIENDS,
	EVERYONE
}

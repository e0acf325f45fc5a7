/*
 * Stand-in for the Facebook SDK 3's SessionState (the SDK is not available here): the states the
 * stand-in Session goes through.
 */
package com.facebook;

public enum SessionState
{
	CREATED,
	OPENED,
	OPENED_TOKEN_UPDATED,
	CLOSED_LOGIN_FAILED,
	CLOSED
}

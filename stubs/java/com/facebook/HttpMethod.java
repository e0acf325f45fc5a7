/*
 * Stand-in for the Facebook SDK 3's HttpMethod (the SDK is not available here).
 */
package com.facebook;

public enum HttpMethod
{
	GET,
	POST,
	DELETE
}

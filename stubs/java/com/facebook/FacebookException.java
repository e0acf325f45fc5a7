/*
 * Stand-in for the Facebook SDK 3's FacebookException (the SDK is not available here).
 */
package com.facebook;

public class FacebookException extends RuntimeException
{
	public FacebookException(String message)
	{
		super(message);
	}
}

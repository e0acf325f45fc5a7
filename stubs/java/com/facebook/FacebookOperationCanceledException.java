/*
 * Stand-in for the Facebook SDK 3's FacebookOperationCanceledException (the SDK is not available
 * here): what a dialog the user cancelled completes with.
 */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException
{
	public FacebookOperationCanceledException(String message)
	{
		super(message);
	}
}

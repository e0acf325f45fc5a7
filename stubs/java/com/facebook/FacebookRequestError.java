/*
 * Stand-in for the Facebook SDK 3's FacebookRequestError (the SDK is not available here): why the
 * stand-in graph refused a request.
 */
package com.facebook;

public final class FacebookRequestError
{
	private final String mErrorMessage;

	FacebookRequestError(String errorMessage)
	{
		mErrorMessage = errorMessage;
	}

	public String getErrorMessage()
	{
		return mErrorMessage;
	}

	public FacebookException getException()
	{
		return new FacebookException(mErrorMessage);
	}

	@Override
	public String toString()
	{
		return "{FacebookRequestError: " + mErrorMessage + "}";
	}
}

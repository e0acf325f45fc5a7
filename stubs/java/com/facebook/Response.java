/*
 * Stand-in for the Facebook SDK 3's Response (the SDK is not available here): the stand-in graph's
 * answer to a Request, either a graph object or an error.
 */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response
{
	private final GraphObject mGraphObject;
	private final FacebookRequestError mError;

	Response(GraphObject graphObject, FacebookRequestError error)
	{
		mGraphObject = graphObject;
		mError = error;
	}

	public GraphObject getGraphObject()
	{
		return mGraphObject;
	}

	public FacebookRequestError getError()
	{
		return mError;
	}

	@Override
	public String toString()
	{
		return "{Response: graphObject: " + mGraphObject + ", error: " + mError + "}";
	}
}

/*
 * Stand-in for the Facebook SDK 3's Request (the SDK is not available here). Nothing goes over
 * the network: GraphStandIn answers each request from its graph, and the callback hears the
 * Response on the main looper.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class Request
{
	public interface Callback
	{
		void onCompleted(Response response);
	}

	public interface GraphUserCallback
	{
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback
	{
		void onCompleted(List<GraphUser> users, Response response);
	}

	final Session mSession;
	final String mGraphPath;
	final HttpMethod mHttpMethod;
	Bundle mParameters;
	private final Callback mCallback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback)
	{
		mSession = session;
		mGraphPath = graphPath;
		mParameters = (parameters != null) ? parameters : new Bundle();
		mHttpMethod = (httpMethod != null) ? httpMethod : HttpMethod.GET;
		mCallback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback)
	{
		return new Request(session, "me", null, HttpMethod.GET, new Callback()
		{
			@Override
			public void onCompleted(Response response)
			{
				callback.onCompleted((GraphUser) response.getGraphObject(), response);
			}
		});
	}

	public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback)
	{
		return new Request(session, "me/friends", null, HttpMethod.GET, new Callback()
		{
			@Override
			public void onCompleted(Response response)
			{
				List<GraphUser> tUsers = null;
				if (response.getGraphObject() != null)
				{
					tUsers = new ArrayList<GraphUser>();
					JSONArray tData = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
					for (int i = 0; i < tData.length(); i++)
					{
						tUsers.add(GraphObject.Factory.create(tData.optJSONObject(i), GraphUser.class));
					}
				}
				callback.onCompleted(tUsers, response);
			}
		});
	}

	public void setParameters(Bundle parameters)
	{
		mParameters = parameters;
	}

	/**
	 * Returns nothing in this stub, while the SDK's executeAsync gives back a RequestAsyncTask.
	 */
	public void executeAsync()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				Response tResponse = GraphStandIn.answer(Request.this);
				if (mCallback != null)
				{
					mCallback.onCompleted(tResponse);
				}
			}
		});
	}

	/**
	 * Each request is answered on its own here, while the SDK sends them as one batch and returns
	 * a RequestAsyncTask.
	 */
	public static void executeBatchAsync(Request... requests)
	{
		for (Request tRequest : requests)
		{
			tRequest.executeAsync();
		}
	}
}

/*
 * Stand-in for the Facebook SDK 3's Session (the SDK is not available here). Signing in needs no
 * login screen: openActiveSession opens a new active session for the user of the stand-in graph
 * (GraphStandIn) and every callback hears each state change on the main looper. Permissions asked
 * for on an open session are granted at once.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session
{
	public interface StatusCallback
	{
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest
	{
		final List<String> mPermissions;
		int mRequestCode;
		SessionDefaultAudience mDefaultAudience;

		public NewPermissionsRequest(Activity activity, List<String> permissions)
		{
			mPermissions = new ArrayList<String>(permissions);
		}

		public NewPermissionsRequest setRequestCode(int requestCode)
		{
			mRequestCode = requestCode;
			return this;
		}

		public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience defaultAudience)
		{
			mDefaultAudience = defaultAudience;
			return this;
		}
	}

	private static Session sActiveSession;
	// Callbacks of resumed UiLifecycleHelpers: they hear whichever session is active.
	static final List<StatusCallback> sActiveSessionCallbacks = new ArrayList<StatusCallback>();

	private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
	private final List<String> mPermissions = new ArrayList<String>();
	private SessionState mState = SessionState.CREATED;

	Session()
	{
	}

	public static Session getActiveSession()
	{
		return sActiveSession;
	}

	static void setActiveSession(Session session)
	{
		sActiveSession = session;
	}

	static void reset()
	{
		sActiveSession = null;
		sActiveSessionCallbacks.clear();
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback)
	{
		Session tSession = new Session();
		sActiveSession = tSession;
		if (callback != null)
		{
			tSession.mCallbacks.add(callback);
		}
		tSession.mPermissions.add("public_profile");
		tSession.setState(SessionState.OPENED);
		return tSession;
	}

	public boolean isOpened()
	{
		return mState == SessionState.OPENED || mState == SessionState.OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed()
	{
		return mState == SessionState.CLOSED || mState == SessionState.CLOSED_LOGIN_FAILED;
	}

	public List<String> getPermissions()
	{
		return new ArrayList<String>(mPermissions);
	}

	public void requestNewReadPermissions(NewPermissionsRequest request)
	{
		grant(request);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request)
	{
		grant(request);
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		// Nothing is pending: sign-in and permissions need no activity of their own here.
		return false;
	}

	public void closeAndClearTokenInformation()
	{
		mPermissions.clear();
		setState(SessionState.CLOSED);
	}

	private void grant(NewPermissionsRequest request)
	{
		if (isOpened())
		{
			for (String tPermission : request.mPermissions)
			{
				if (!mPermissions.contains(tPermission))
				{
					mPermissions.add(tPermission);
				}
			}
		}
	}

	private void setState(final SessionState state)
	{
		mState = state;
		List<StatusCallback> tCallbacks = new ArrayList<StatusCallback>(mCallbacks);
		if (this == sActiveSession)
		{
			tCallbacks.addAll(sActiveSessionCallbacks);
		}
		for (final StatusCallback tCallback : tCallbacks)
		{
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run()
				{
					tCallback.call(Session.this, state, null);
				}
			});
		}
	}
}

/*
 * Stand-in for the Facebook SDK 3's Session (the SDK is not available here). Signing in needs no
 * login screen: openActiveSession opens a new active session for the user of the stand-in graph
 * (GraphStandIn) and every callback hears each state change on the main looper. Permissions asked
 * for on an open session are granted at once, and the session's token is then updated. A test can
 * make the user cancel the login or decline permissions (setUserAnswers).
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

	// The user's answers on the login and permission screens.
	private static boolean sUserCancelsLogin;
	private static final List<String> sUserDeclines = new ArrayList<String>();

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
		setUserAnswers(false);
	}

	/** From now on the user cancels the login screen or not, and declines these permissions. */
	public static void setUserAnswers(boolean cancelsLogin, String... declines)
	{
		sUserCancelsLogin = cancelsLogin;
		sUserDeclines.clear();
		sUserDeclines.addAll(List.of(declines));
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback)
	{
		Session tSession = new Session();
		sActiveSession = tSession;
		if (callback != null)
		{
			tSession.mCallbacks.add(callback);
		}
		if (sUserCancelsLogin)
		{
			tSession.setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookOperationCanceledException("User canceled log in."));
			return tSession;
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
				if (!mPermissions.contains(tPermission) && !sUserDeclines.contains(tPermission))
				{
					mPermissions.add(tPermission);
				}
			}
			setState(SessionState.OPENED_TOKEN_UPDATED);
		}
	}

	private void setState(SessionState state)
	{
		setState(state, null);
	}

	private void setState(final SessionState state, final Exception exception)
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
					tCallback.call(Session.this, state, exception);
				}
			});
		}
	}
}

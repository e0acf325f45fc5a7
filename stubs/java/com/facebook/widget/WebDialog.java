/*
 * Stand-in for the Facebook SDK 3's WebDialog (the SDK is not available here). There is no web
 * page: show() shows a plain Dialog, has GraphStandIn act on the dialog's request as if the user
 * had sent it, and then dismisses the dialog and completes on the main looper.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.GraphStandIn;
import com.facebook.Session;

public class WebDialog extends Dialog
{
	public interface OnCompleteListener
	{
		void onComplete(Bundle values, FacebookException error);
	}

	public static class Builder
	{
		private final Context mContext;
		private final Session mSession;
		private final String mAction;
		private final Bundle mParameters;
		private OnCompleteListener mListener;

		public Builder(Context context, Session session, String action, Bundle parameters)
		{
			mContext = context;
			mSession = session;
			mAction = action;
			mParameters = parameters;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener)
		{
			mListener = listener;
			return this;
		}

		public WebDialog build()
		{
			return new WebDialog(this);
		}
	}

	private final Builder mBuilder;

	private WebDialog(Builder builder)
	{
		super(builder.mContext);
		mBuilder = builder;
	}

	@Override
	public void show()
	{
		super.show();
		Bundle tValues = null;
		FacebookException tError = null;
		try
		{
			tValues = GraphStandIn.answerDialog(mBuilder.mSession, mBuilder.mAction, mBuilder.mParameters);
		} catch (FacebookException e)
		{
			tError = e;
		}
		final Bundle fValues = tValues;
		final FacebookException fError = tError;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				dismiss();
				if (mBuilder.mListener != null)
				{
					mBuilder.mListener.onComplete(fValues, fError);
				}
			}
		});
	}
}

/*
 * Stand-in for the download service of Google's APK expansion downloader library
 * (com.google.android.vending.expansion.downloader.impl.DownloaderService). A stand-in: it runs in
 * process, reads the key, salt and alarm receiver from its subclass for a licence check that Google
 * Play's licence server, absent here, always refuses, and then reports STATE_FAILED_UNLICENSED.
 * It never downloads. Pause, continue and flag requests are recorded.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

public abstract class DownloaderService extends Service
{
	/** The service running in this process, if any. */
	public static DownloaderService sRunning;

	public PendingIntent mNotificationClient;
	public int mState = IDownloaderClient.STATE_IDLE;
	public int mFlags;
	public int mPauseRequests;
	public int mContinueRequests;
	public String mLicenceKey;
	public String mAlarmReceiver;
	private Messenger mClient;

	private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper(), msg ->
	{
		if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD)
		{
			mPauseRequests++;
		}
		else if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD)
		{
			mContinueRequests++;
		}
		else if (msg.what == DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS)
		{
			mFlags = msg.arg1;
		}
		else if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE)
		{
			mClient = msg.replyTo;
			notifyClient();
		}
		return true;
	}));

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	public Messenger getMessenger()
	{
		return mMessenger;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return mMessenger.getBinder();
	}

	/** The running service of that class, created when none runs. */
	public static DownloaderService get(Class<?> serviceClass)
	{
		if (sRunning == null || sRunning.getClass() != serviceClass)
		{
			try
			{
				sRunning = (DownloaderService) serviceClass.getDeclaredConstructor().newInstance();
			}
			catch (ReflectiveOperationException e)
			{
				throw new IllegalArgumentException(e);
			}
		}
		return sRunning;
	}

	/** Starts the service; its licence check runs later on the main looper. */
	public static void start(Context context, PendingIntent notificationClient, Class<?> serviceClass)
	{
		final DownloaderService service = get(serviceClass);
		service.mNotificationClient = notificationClient;
		new Handler(Looper.getMainLooper()).post(service::checkLicence);
	}

	private void checkLicence()
	{
		mLicenceKey = getPublicKey();
		mAlarmReceiver = getAlarmReceiverClassName();
		Log.w("DownloaderService", "licence refused for key " + mLicenceKey + " (salt " + getSALT().length + " bytes)");
		mState = IDownloaderClient.STATE_FAILED_UNLICENSED;
		notifyClient();
	}

	private void notifyClient()
	{
		if (mClient != null)
		{
			try
			{
				mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, mState, 0));
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
	}
}

/*
 * Stand-in for the client-side marshaller of Google's APK expansion downloader library
 * (com.google.android.vending.expansion.downloader.DownloaderClientMarshaller). A stand-in: only
 * the members this project uses. The download service runs in process (impl.DownloaderService);
 * the stub's messenger hands the service's state and progress messages to the client on the main
 * looper.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import java.io.File;

public class DownloaderClientMarshaller
{
	public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
	public static final int MSG_ONDOWNLOADPROGRESS = 11;

	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int LVL_CHECK_REQUIRED = 1;

	/**
	 * NO_DOWNLOAD_REQUIRED when the obb folder holds a main file of any version for the package;
	 * otherwise starts the service, whose licence check then runs, and answers LVL_CHECK_REQUIRED.
	 */
	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass)
			throws NameNotFoundException
	{
		String suffix = "." + context.getPackageName() + ".obb";
		String[] names = new File(Helpers.getSaveFilePath(context)).list();
		for (String name : names != null ? names : new String[0])
		{
			if (name.startsWith("main.") && name.endsWith(suffix))
			{
				return NO_DOWNLOAD_REQUIRED;
			}
		}
		DownloaderService.start(context, notificationClient, serviceClass);
		return LVL_CHECK_REQUIRED;
	}

	public static IStub CreateStub(final IDownloaderClient itf, final Class<?> downloaderService)
	{
		return new IStub()
		{
			private boolean mBound;

			private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper(), msg ->
			{
				if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED)
				{
					itf.onDownloadStateChanged(msg.arg1);
				}
				else if (msg.what == MSG_ONDOWNLOADPROGRESS)
				{
					itf.onDownloadProgress((DownloadProgressInfo) msg.obj);
				}
				return true;
			}));

			@Override
			public Messenger getMessenger()
			{
				return mMessenger;
			}

			/** Binds the service (creating it if none runs) and hands the client its messenger later. */
			@Override
			public void connect(Context c)
			{
				if (!mBound)
				{
					mBound = true;
					final Messenger service = DownloaderService.get(downloaderService).getMessenger();
					new Handler(Looper.getMainLooper()).post(() -> itf.onServiceConnected(service));
				}
			}

			@Override
			public void disconnect(Context c)
			{
				mBound = false;
			}
		};
	}
}

/*
 * Stand-in for the service-side marshaller of Google's APK expansion downloader library
 * (com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller). A stand-in: only
 * the members this project uses. The proxy turns each call into a message to the service's messenger.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderServiceMarshaller
{
	public static final int MSG_REQUEST_PAUSE_DOWNLOAD = 1;
	public static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 2;
	public static final int MSG_SET_DOWNLOAD_FLAGS = 3;
	public static final int MSG_REQUEST_CLIENT_UPDATE = 4;

	public static IDownloaderService CreateProxy(final Messenger msg)
	{
		return new IDownloaderService()
		{
			private void send(int what, int arg, Messenger replyTo)
			{
				Message message = Message.obtain(null, what, arg, 0);
				message.replyTo = replyTo;
				try
				{
					msg.send(message);
				}
				catch (RemoteException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void requestPauseDownload()
			{
				send(MSG_REQUEST_PAUSE_DOWNLOAD, 0, null);
			}

			@Override
			public void requestContinueDownload()
			{
				send(MSG_REQUEST_CONTINUE_DOWNLOAD, 0, null);
			}

			@Override
			public void setDownloadFlags(int flags)
			{
				send(MSG_SET_DOWNLOAD_FLAGS, flags, null);
			}

			@Override
			public void onClientUpdated(Messenger clientMessenger)
			{
				send(MSG_REQUEST_CLIENT_UPDATE, 0, clientMessenger);
			}
		};
	}
}

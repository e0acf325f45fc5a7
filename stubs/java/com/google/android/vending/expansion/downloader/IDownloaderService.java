/*
 * Stand-in for the service interface of Google's APK expansion downloader library
 * (com.google.android.vending.expansion.downloader.IDownloaderService). A stand-in: only the members
 * this project uses.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService
{
	int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

	void requestPauseDownload();

	void requestContinueDownload();

	void setDownloadFlags(int flags);

	void onClientUpdated(Messenger clientMessenger);
}

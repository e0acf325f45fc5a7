/*
 * Stand-in for the client interface of Google's APK expansion downloader library
 * (com.google.android.vending.expansion.downloader.IDownloaderClient). A stand-in: only the members
 * this project uses. The state numbers are this stand-in's own, each distinct.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient
{
	int STATE_IDLE = 1;
	int STATE_COMPLETED = 2;
	int STATE_PAUSED_NETWORK_UNAVAILABLE = 3;
	int STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION = 4;
	int STATE_PAUSED_NEED_CELLULAR_PERMISSION = 5;
	int STATE_PAUSED_WIFI_DISABLED = 6;
	int STATE_PAUSED_NEED_WIFI = 7;
	int STATE_PAUSED_ROAMING = 8;
	int STATE_FAILED_UNLICENSED = 9;
	int STATE_FAILED_FETCHING_URL = 10;
	int STATE_FAILED_SDCARD_FULL = 11;
	int STATE_FAILED = 12;
	int STATE_FAILED_CANCELED = 13;

	void onServiceConnected(Messenger m);

	void onDownloadStateChanged(int newState);

	void onDownloadProgress(DownloadProgressInfo progress);
}

/*
 * Stand-in for the progress record of Google's APK expansion downloader library
 * (com.google.android.vending.expansion.downloader.DownloadProgressInfo). A stand-in: only the
 * members this project uses. Sizes in bytes, time in milliseconds, speed in bytes per millisecond.
 */
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo
{
	public long mOverallTotal;
	public long mOverallProgress;
	public long mTimeRemaining;
	public float mCurrentSpeed;

	public DownloadProgressInfo(long overallTotal, long overallProgress, long timeRemaining, float currentSpeed)
	{
		mOverallTotal = overallTotal;
		mOverallProgress = overallProgress;
		mTimeRemaining = timeRemaining;
		mCurrentSpeed = currentSpeed;
	}
}

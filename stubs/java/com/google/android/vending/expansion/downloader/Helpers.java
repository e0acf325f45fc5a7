/*
 * Stand-in for the helpers of Google's APK expansion downloader library
 * (com.google.android.vending.expansion.downloader.Helpers). A stand-in: only the members this
 * project uses. Expansion files live in <external storage>/Android/obb/<package>/.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers
{
	public static String getSaveFilePath(Context c)
	{
		return Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator + "obb"
				+ File.separator + c.getPackageName();
	}

	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode)
	{
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	/** True only for a file of exactly fileSize bytes; a mismatch is deleted when asked. */
	public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch)
	{
		File file = new File(getSaveFilePath(c), fileName);
		if (file.exists())
		{
			if (file.length() == fileSize)
			{
				return true;
			}
			if (deleteFileOnMismatch)
			{
				file.delete();
			}
		}
		return false;
	}

	/** Bytes per millisecond as KB/s, two decimals. */
	public static String getSpeedString(float bytesPerMillisecond)
	{
		return String.format("%.2f", bytesPerMillisecond * 1000 / 1024);
	}

	/** "h:mm" from an hour up, "mm:ss" below. */
	public static String getTimeRemaining(long durationInMilliseconds)
	{
		long seconds = durationInMilliseconds / 1000;
		if (seconds >= 3600)
		{
			return String.format("%d:%02d", seconds / 3600, seconds / 60 % 60);
		}
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	public static String getDownloadProgressString(long overallProgress, long overallTotal)
	{
		return String.format("%.2fMB / %.2fMB", overallProgress / 1048576.0, overallTotal / 1048576.0);
	}
}

/*
 * Restarts the expansion-file download when the downloader's alarm fires. It builds an immutable
 * pending intent for the main activity and passes it, with the service class, to the downloader
 * library, which starts the service only if a download is still required.
 */
package uk.co.galvidor.KartFighter3;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * Woken by the downloader service's alarm: asks the downloader to start ExpansionDownloaderService
 * again, its notification launching the game.
 */
public class ExpansionAlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			Intent launchIntent = new Intent(context, KartFighter3.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, pendingIntent, ExpansionDownloaderService.class);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// A NameNotFoundException is only printed, and the receiver then returns normally.
			e.printStackTrace();
		}
	}
}

/*
 * Static helpers used by the game. They open a URL in whatever app handles a view intent, started
 * through the running activity instance. They send an analytics event with fixed parameter keys,
 * and report free external storage in megabytes as a string.
 */
package uk.co.galvidor.KartFighter3;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PlatformUtils
{

	// NAVIGATE TO URL
		public static void navigateToURL(String pURL)
		{
			Log.i("KartFighter","# navigateToURL: "+pURL);
			Intent i1 = new Intent(Intent.ACTION_VIEW, Uri.parse(pURL));
			KartFighter3.INSTANCE.startActivity(i1);
		}
	// TRACK FLURRY EVENT
		public static void trackFlurryEvent(String pEvent, String pPath, String pDescription, String pCurrentPage, String pParam)
		{
			Map<String, String> eventParams = new HashMap<String, String>();
			eventParams.put("2-Path", pPath);
			eventParams.put("1-Description", pDescription);
			eventParams.put("3-Current Page", pCurrentPage);
			// pParam must not be null, since length() is called on it; an empty string leaves the
			// parameter out of the event.
			if (pParam.length()>0) {
				eventParams.put("1-Parameter", pParam);
			}
			FlurryAgent.logEvent(pEvent, eventParams);
		}
	// GET SPACE
		public static String getSpace() {
			// Stays "0" if reading the storage stats throws one of the caught errors, so callers
			// always get a numeric string.
			String meg2 = "0";
			try
			{
			File tExtDir = Environment.getExternalStorageDirectory();
			Log.i("KartFighter","tExtDir: "+tExtDir.getPath());
			StatFs stat = new StatFs(tExtDir.getPath());
			// Casting to long before multiplying keeps the product from overflowing int. Example:
			// 4096-byte blocks × 262144 available blocks / 1048576 = 1024 MB.
			long megAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks() / 1048576;
			Log.i("KartFighter","megAvailableExt: "+megAvailable+": "+tExtDir.getPath());
			meg2 = String.valueOf(megAvailable);
			} catch (Error | IllegalArgumentException e) {
				Log.i("KartFighter","error: "+e.getMessage());
			}
			return meg2;
		}
}

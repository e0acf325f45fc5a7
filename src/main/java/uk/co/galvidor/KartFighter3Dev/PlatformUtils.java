package uk.co.galvidor.KartFighter3Dev;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

// -----------------------------------------------------------------------------------------------------------------------------------------------------
// PlatformUtils
// -----------------------------------------------------------------------------------------------------------------------------------------------------
public class PlatformUtils 
{	
	// -----------------------------------------------------------------------------------
	// navigateToURL
	// -----------------------------------------------------------------------------------
	public static void navigateToURL(final String pURL) 
	{
		Log.i("KartFighter", "# navigateToURL: " + pURL);
		final Intent i1 =  new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(pURL));
		// Relies on the activity in KartFighter3.INSTANCE being set before this is called.
		KartFighter3.INSTANCE.startActivity(i1);
	}
	
	// -----------------------------------------------------------------------------------
	// trackFlurryEvent
	// event, path, description, current page
	// -----------------------------------------------------------------------------------
	public static void trackFlurryEvent(final String  pEvent, final String  pPath, final String  pDescription, final String  pCurrentPage)
	{
		final Map<String, String> eventParams = new HashMap<String, String>();
		// These keys become the parameter names logged with the event.
		eventParams.put("Path", pPath);
		eventParams.put("Description", pDescription);
		eventParams.put("Current Page", pCurrentPage);
		
		FlurryAgent.logEvent(pEvent, eventParams);
	}

	// -----------------------------------------------------------------------------------
	// getSpace
	// Free space on external storage in megabytes, "0" on error
	// -----------------------------------------------------------------------------------
	public static String getSpace() 
	{
		// Returned unchanged if an Error or IllegalArgumentException is thrown below.
		String meg2 = "0";
		// Only those two are caught here. Any other Exception goes to the caller.
		try
		{
			final File tExtDir = Environment.getExternalStorageDirectory();
			
			Log.i("KartFighter", "tExtDir: " + tExtDir.getPath());
			
			final StatFs sfExt = new StatFs(tExtDir.getPath());
			// Both values are widened before multiplying so the product cannot overflow an int.
			// For example, 4096-byte blocks × 1,000,000 available blocks = 4,096,000,000 bytes, and /
			// 1048576 gives 3906, with the remainder truncated.
			final long megAvailable = ((long) sfExt.getBlockSize() * (long) sfExt.getAvailableBlocks()) / 1048576;
			Log.i("KartFighter", "megAvailableExt: " + megAvailable  + ": " + tExtDir.getPath());
			meg2 = String.valueOf(megAvailable);
		}
		catch (Error | IllegalArgumentException e)
		{
			// nothing here really to change the default of 0 if there's an error
		}

		return meg2;
	}
}

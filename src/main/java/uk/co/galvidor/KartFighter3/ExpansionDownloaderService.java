package uk.co.galvidor.KartFighter3;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Supplies the licence key, salt and alarm receiver class that the downloader service asks for.
 */
public class ExpansionDownloaderService extends DownloaderService 
{	
	static boolean DEV_MODE = false;
	
	// Your public licencing key. Get this from Google Play Developer Console and convert to
	// base64 and store
	public static String BASE64_PUBLIC_KEY = "";
	
	// The 20-byte salt used by the downloader's licence policy. Replace with your own bytes.
	private static final byte[] SALT = new byte[20];
	
	// Selects the key for the current mode.
	public ExpansionDownloaderService()
	{
		// Runs on every construction and overwrites the static key, so getPublicKey reflects
		// DEV_MODE as it was when the latest instance was built.
		if ( DEV_MODE == true )
		{
			BASE64_PUBLIC_KEY = "YOUR_DEV_BASE64_PUBLIC_KEY";
		}
		else
		{
			BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.google.android.vending.expansion.downloader.impl.DownloaderService#getPublicKey()
	 */
	@Override
	public String getPublicKey() 
	{
		return BASE64_PUBLIC_KEY;
	}

	/*
	 * (non-Javadoc)
	 * @see com.google.android.vending.expansion.downloader.impl.DownloaderService#getSALT()
	 */
	@Override
	public byte[] getSALT() 
	{ 
		// The same array is returned on every call, so a caller that changes it changes what later
		// calls see.
		return SALT; 
	}

	/*
	 * (non-Javadoc)
	 * @see com.google.android.vending.expansion.downloader.impl.DownloaderService#getAlarmReceiverClassName()
	 */
	@Override
	public String getAlarmReceiverClassName()
	{
		return ExpansionAlarmReceiver.class.getName();
	}
}

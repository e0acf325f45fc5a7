/*
 * Makes sure the game's main and patch expansion files are present, downloads them through the
 * Play downloader library when they are not, and unpacks their entries into the app's external
 * files directory. getExpansionFiles asks the library whether a download is needed. If one is, it
 * binds a client stub, and the service then drives onServiceConnected, onDownloadProgress and
 * onDownloadStateChanged. These store progress strings and the filesReady and downloadFailed flags
 * in static fields, which the static getters hand out for polling, and they also report completion
 * or failure to native code. setMainActivity must run first, and the static methods that log need
 * sharedManager() to have created INSTANCE.
 */
package uk.co.galvidor.KartFighter3;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Messenger;
import android.util.Log;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One shared object, reached through sharedManager(), acts as the downloader client, while most
 * state is static and is read through the static getters.
 */
public class APKExpansionFileManager implements IDownloaderClient {
	
	static KartFighter3 MAIN_ACTIVITY;
	static APKExpansionFileManager INSTANCE = null;
    /**
     * Gates logDebug: while false, no logDebug call prints anything, whereas logError and logWarn
     * always write.
     */
    boolean mDebugLog = false;

	/**
	 * Selects which of the two key strings setup() stores.
	 */
	static boolean DEV_MODE = false;
	
	/**
	 * The version codes form the expansion file names and pick the archives to open, and the byte
	 * sizes are what the existence checks compare a file's length against.
	 */
	public final static int mainVersion = 9;
	public final static long expectedMainFileSize = 107208403L;
	public final static int patchVersion = 25;
	public final static long expectedPatchFileSize = 73007194L;

	public static long mainFileSize;
	public static long patchFileSize;
	
	// You must use the public key belonging to your publisher account
    public static String BASE64_PUBLIC_KEY = "";
    // You should also modify this salt
    private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0 };

    /**
     * Creates the instance on the first call and returns that same one afterwards; there is no
     * locking around the check.
     */
    public static APKExpansionFileManager sharedManager()
    {
    	INSTANCE = INSTANCE != null ? INSTANCE : new APKExpansionFileManager();
    	return INSTANCE;
    }
    
    /**
     * Set true when no download is needed or the service reports completion, and false when a
     * download has to start; hasFinishedDownloading returns it.
     */
    public static boolean filesReady = false;
	
    /**
     * Configure which public key you will use
     */
    public void setup()
    {
		// Chooses between two key strings by DEV_MODE and stores the result in the static
		// BASE64_PUBLIC_KEY.
		if(DEV_MODE)
		{
			BASE64_PUBLIC_KEY = "YOUR_DEV_BASE64_PUBLIC_KEY";
		}
		else
			BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
		
    }
    
    public static void getExpansionFiles()
    {
    	// Clears the failure flag, then does the rest on the UI thread, so the outcome arrives
    	// later through filesReady and the callbacks rather than as a return value.
    	downloadFailed = false;
    	
    	MAIN_ACTIVITY.runOnUiThread(
				new Runnable() 
				{
					@Override
					public void run() 
					{
						// Build an Intent to start this activity from the Notification
				        Intent intentToLaunchThisActivityFromNotification;
			            try {
			            	intentToLaunchThisActivityFromNotification = new Intent(MAIN_ACTIVITY, KartFighter3.class);
			                PendingIntent pendingIntent = PendingIntent.getActivity(MAIN_ACTIVITY, 0, intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT);
			                
			                // Returns NO_DOWNLOAD_REQUIRED when the library finds the expected
			                // files already in place; any other result means the service has been
			                // started.
			                int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(MAIN_ACTIVITY, pendingIntent, ExpansionDownloaderService.class);
			                
				            if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
				                // The stub must exist before connect, because onServiceConnected
				                // hands its messenger to the service and onResume and onStop
				                // reconnect it.
				                filesReady = false;
				                
				                // Construct the DownloaderClientStub
				                APKExpansionFileManager.sharedManager().downloaderClientStub = DownloaderClientMarshaller.CreateStub(APKExpansionFileManager.sharedManager(), ExpansionDownloaderService.class);
				                
				                // Bind the downloader service
				                APKExpansionFileManager.sharedManager().downloaderClientStub.connect(MAIN_ACTIVITY);
				            }
				            else 
				            {
				            	// filesReady is set before the native call so that native code
				            	// sees hasFinishedDownloading() return true during it.
				            	filesReady = true;
				            	
				            	nativeDownloadCompleted();
				            }
			            } catch (PackageManager.NameNotFoundException e) {
			                // A missing package name only prints the trace; neither flag changes,
			                // so hasDownloadFailed() stays false.
			                e.printStackTrace();
			            }
						
					}
				});
      
    }
    
    /**
     * Version codes are returned as decimal strings, for example "9" for the main file.
     */
    public static String getMainExpansionFileVersion() {
        return String.valueOf(mainVersion);
    }

    public static String getPatchExpansionFileVersion() {
        return String.valueOf(patchVersion);
    }
    
    public static boolean mainExpansionFileExists() {
    	boolean success = false;
    	
    	// true selects the main file name, which the library builds from the version code and the
    	// package name.
    	String fileName = Helpers.getExpansionAPKFileName(MAIN_ACTIVITY, true, mainVersion);
		
    	INSTANCE.logDebug("APKExpansionFileManager::mainExpansionFileExists fileName: " + fileName);
    	
		// Passing the expected size makes a file of the wrong length count as absent; the false
		// argument tells the library not to delete such a file.
		if(Helpers.doesFileExist(MAIN_ACTIVITY, fileName, expectedMainFileSize, false))
		{
			INSTANCE.logDebug("APKExpansionFileManager::mainExpansionFileExists Helpers.doesFileExist true");
			success = true;
		}
		else
		{
			INSTANCE.logDebug("APKExpansionFileManager::mainExpansionFileExists Helpers.doesFileExist false");
		}
		
		return success;
    }
	
    public static boolean patchExpansionFileExists() {
    	boolean success = false;
    	
    	// Same check as mainExpansionFileExists, with false selecting the patch file name and the
    	// patch size used for comparison.
    	String fileName = Helpers.getExpansionAPKFileName(MAIN_ACTIVITY, false, patchVersion);
		
    	INSTANCE.logDebug("APKExpansionFileManager::patchExpansionFileExists fileName: " + fileName);
    	
		if(Helpers.doesFileExist(MAIN_ACTIVITY, fileName, expectedPatchFileSize, false))
		{
			INSTANCE.logDebug("APKExpansionFileManager::patchExpansionFileExists Helpers.doesFileExist true");
			success = true;
		}
		else
		{
			INSTANCE.logDebug("APKExpansionFileManager::patchExpansionFileExists Helpers.doesFileExist false");
		}
		
		return success;
    }
    
    public static boolean hasFinishedDownloading()
    {
      return filesReady;
    }
    
    public static boolean hasDownloadFailed()
    {
      return downloadFailed;
    }
    
    /**
     * Creates the external files directory that moveExpansionFiles and checkAndExtractFile write
     * into. A failed mkdirs is only logged, and the later extraction then fails with an
     * IOException that it catches.
     */
    public static void prepareToMigrateExpansionFiles()
    {
		INSTANCE.logDebug("APKExpansionFileManager::prepareToMigrateExpansionFiles Environment.getExternalStorageDirectory(): " + Environment.getExternalStorageDirectory());
		INSTANCE.logDebug("APKExpansionFileManager::prepareToMigrateExpansionFiles MAIN_ACTIVITY.getExternalFilesDir(null): " + MAIN_ACTIVITY.getExternalFilesDir(null).getAbsolutePath());
		
	    File path = new File(MAIN_ACTIVITY.getExternalFilesDir(null).getAbsolutePath());

	    if(!path.exists())
    	{
    		path.mkdirs();
    		
    		if(!path.exists())
    		{
    			INSTANCE.logDebug("APKExpansionFileManager::prepareToMigrateExpansionFiles ### WARNING! Path: " + path.getAbsolutePath() + " still doesnt exist.");
    		}
    	}
	    else
	    {
	    	INSTANCE.logDebug("APKExpansionFileManager::prepareToMigrateExpansionFiles Path: " + path.getAbsolutePath() + " already exists.");
	    }
    }
    
    /**
     * Extracts every entry of the expansion files into the app's external files directory,
     * flattening any folders in the entry names.
     */
    public static void moveExpansionFiles()
    {
	    File path = new File(MAIN_ACTIVITY.getExternalFilesDir(null).getAbsolutePath());
	    boolean success = true;
	    
		try {
            // Opens the main and patch archives as one set of entries, chosen by the two version
            // codes.
            ZipResourceFile zrf = APKExpansionSupport.getAPKExpansionZipFile(MAIN_ACTIVITY, mainVersion, patchVersion);

            for (ZipResourceFile.ZipEntryRO entry : zrf.getAllEntries()) {
            	INSTANCE.logDebug("APKExpansionFileManager::moveExpansionFiles entry.mFileName: " + entry.mFileName);
            	
                DataInputStream is = new DataInputStream(zrf.getInputStream(entry.mFileName));
                OutputStream stream = null;
                // Both streams are closed whether the entry copies or throws.
                try
                {
                    // The compressed length is only logged; the copy below reads until the end of
                    // the stream, whatever this value is.
                    long length = entry.mCompressedLength;
                
                    INSTANCE.logDebug("APKExpansionFileManager::moveExpansionFiles length: " + length);
                
                    // Keeps only the part after the last slash, so "sounds/menu/click.ogg" becomes
                    // "click.ogg". Entries in different folders that share a last name overwrite
                    // each other, and the later one wins.
                    String[] bits = entry.mFileName.split("/");
                    String lastOne = bits[bits.length-1];

                    INSTANCE.logDebug("APKExpansionFileManager::moveExpansionFiles path: " + path);
                    INSTANCE.logDebug("APKExpansionFileManager::moveExpansionFiles lastOne: " + lastOne);
                    INSTANCE.logDebug("APKExpansionFileManager::moveExpansionFiles new file path: " + path + File.separator + lastOne);
                
                    // FileOutputStream truncates an existing file of that name, so running the
                    // move again replaces earlier copies.
                    stream = new BufferedOutputStream(new FileOutputStream(path + File.separator + lastOne));
                    int readLen = 1024;
                
                    byte[] buffer = new byte[readLen];

                    // Copies in 1024-byte chunks. read returns -1 at the end of the stream, and
                    // each write uses the count actually read, which can be smaller than the
                    // buffer.
                    while(true)
                    {
                        readLen = is.read(buffer);
                    
                        if(readLen == -1)
                        {
                            break;
                        }
                        else
                        {
                            stream.write(buffer, 0, readLen);
                        }
                    }
                }
                finally
                {
                    is.close();
                    if(stream != null) {
                    	INSTANCE.logDebug("APKExpansionFileManager::moveExpansionFiles stream is not null.");
                    	stream.close();
                    }
                }
            }
        }catch(IOException ioe){
            // Any IOException ends the whole loop, so entries after the failing one are not
            // extracted; files already written stay on disk, and the only trace is success being
            // false in the log.
            ioe.printStackTrace();
            success = false;
        }
	    
    	INSTANCE.logDebug("APKExpansionFileManager::moveExpansionFiles success: " + ((success) ? "true":"false"));
		
    }
    
    /**
     * Extracts a single named entry into the external files directory under the same name and logs
     * whether it worked.
     */
    public static void checkAndExtractFile(String pFileName)
    {
	    File path = new File(MAIN_ACTIVITY.getExternalFilesDir(null).getAbsolutePath());
	    boolean success = true;
	    
		try {
            ZipResourceFile zrf = APKExpansionSupport.getAPKExpansionZipFile(MAIN_ACTIVITY, mainVersion, patchVersion);

            // A name missing from the archive gives no stream, creates no file and is logged as a
            // failure.
            InputStream entryStream = zrf.getInputStream(pFileName);
            DataInputStream is = (entryStream != null) ? new DataInputStream(entryStream) : null;
            
            if(is != null) {
	            // Unlike moveExpansionFiles, folders in pFileName are kept, so "ui/logo.png"
	            // targets a ui subfolder that must already exist; otherwise the FileOutputStream
	            // constructor throws and the catch below records the failure.
	            String lastOne = pFileName;
	
	            OutputStream stream = null;
	            try
	            {
		            stream = new BufferedOutputStream(new FileOutputStream(path + File.separator + lastOne));
		            
		            int readLen = 1024;
		            
		            byte[] buffer = new byte[readLen];
	
		            while(true)
		            {
		                readLen = is.read(buffer);
		                
		                if(readLen == -1)
		                {
		                    break;
		                }
		                else
		                {
		                    stream.write(buffer, 0, readLen);
		                }
		            }
	            }
	            finally
	            {
		            is.close();
		            if(stream != null) {
		            	stream.close();
		            }
	            }
            }
            else {
            	success = false;
            }
        }catch(IOException ioe){
            ioe.printStackTrace();
            success = false;
        }
        catch(NullPointerException npe) {
            // A NullPointerException anywhere in the try counts as a failure, the same as an
            // IOException.
            npe.printStackTrace();
            success = false;        	
        }
	    
    	INSTANCE.logDebug("APKExpansionFileManager::checkAndExtractFile pFileName: " + pFileName + " success: " + ((success) ? "true":"false"));
		
    }
    
    /**
     * The download display strings start empty and are filled only by onDownloadProgress, so the
     * getters return "" until the first progress report.
     */
    public static String progressBarPercent = "";
    public static String getProgressBarPercent()
    {
    	return progressBarPercent;
    }
    
    public static String downloadProgress = "";
    public static String getDownloadInMB()
    {
    	return downloadProgress;
    }

    public static String downloadTimeRemaining = "";
    public static String getDownloadTimeRemaining()
    {
    	return downloadTimeRemaining;
    }

    public static String downloadSpeed = "";
    public static String getDownloadSpeed()
    {
    	return downloadSpeed;
    }

    /**
     * Raw byte counts copied from the last progress report; getDownloadProgressBarRange divides
     * one by the other.
     */
    public static long overallProgress = 0;
    public static long overallTotal = 0;
    public static String getDownloadProgressBarRange()
    {
    	// Returns a fraction from 0 to 1, for example 53,603,201 / 107,208,403 gives "0.49999067".
    	// Before any progress both values are 0, which gives "NaN".
    	return ( String.valueOf( (float)overallProgress/overallTotal ) );
    }
    
	/**
	 * The stub stays null until getExpansionFiles finds that a download is needed; remoteService
	 * stays null until the service connects.
	 */
	private IStub downloaderClientStub;
	private IDownloaderService remoteService;
	
	/**
	 * Rebinds the stub when the activity resumes; it does nothing when no download was started.
	 */
	public void onResume()
	{
		if(downloaderClientStub != null)
		{
			downloaderClientStub.connect(MAIN_ACTIVITY);
		}
	}
	
	/**
	 * Unbinds the stub when the activity stops, and likewise does nothing without one.
	 */
	public void onStop()
	{
		if(downloaderClientStub != null)
		{
			downloaderClientStub.disconnect(MAIN_ACTIVITY);
		}
	}
	
	@Override
	public void onServiceConnected(Messenger m) 
	{
		// Wraps the service's messenger in a proxy, allows downloading over mobile data, and
		// registers the stub's messenger so that the service sends progress and state changes back
		// to this object.
		remoteService = DownloaderServiceMarshaller.CreateProxy(m);
		remoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
		remoteService.onClientUpdated(downloaderClientStub.getMessenger());
	}

	public static boolean downloadFailed = false;
	
	@Override
	public void onDownloadStateChanged(int newState) 
	{

		// Only COMPLETED sets filesReady, and only the failure states set downloadFailed.
		// Pauses are only logged. In the failure branches the native callback runs before
		// downloadFailed is set, so hasDownloadFailed() still returns false during that callback.
		if(newState == IDownloaderClient.STATE_COMPLETED)
		{
			filesReady = true;
			
			nativeDownloadCompleted();
		}
        else if (newState == IDownloaderClient.STATE_PAUSED_ROAMING) {
        	logDebug("APKExpansionFileManager::onDownloadStateChanged Paused due to roaming.");
        }
        else if (newState == IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION ||
        		newState == IDownloaderClient.STATE_PAUSED_NEED_WIFI) {
        	logDebug("APKExpansionFileManager::onDownloadStateChanged Paused due to wifi.");
        }
        else if (newState == IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION) {
        	logDebug("APKExpansionFileManager::onDownloadStateChanged Paused need cellular permission.");
        }
        else if (newState == IDownloaderClient.STATE_FAILED_SDCARD_FULL) {
        	logDebug("APKExpansionFileManager::onDownloadStateChanged Failed due to full SD card.");
			nativeDownloadFailed();
			downloadFailed = true;
        }
        else if (newState == IDownloaderClient.STATE_PAUSED_WIFI_DISABLED) {
        	logDebug("APKExpansionFileManager::onDownloadStateChanged Paused due to WiFi disabled.");
        }
        else if (newState == IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION) {
        	logDebug("APKExpansionFileManager::onDownloadStateChanged Paused due to WiFi disabled, need cellular permission.");
        }
        else if (newState == IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE) {
        	logDebug("APKExpansionFileManager::onDownloadStateChanged Paused due to network unavailable.");
        }
        else if (newState == IDownloaderClient.STATE_FAILED || newState == IDownloaderClient.STATE_FAILED_UNLICENSED ||
        		newState == IDownloaderClient.STATE_FAILED_CANCELED) {
        	logDebug("APKExpansionFileManager::onDownloadStateChanged Failed.");
			nativeDownloadFailed();
			downloadFailed = true;
        }
        else if (newState == IDownloaderClient.STATE_FAILED_FETCHING_URL) {
        	logDebug("APKExpansionFileManager::onDownloadStateChanged Failed fetching URL.");
			nativeDownloadFailed();
			downloadFailed = true;
        }
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) 
	{
		downloadSpeed  = Helpers.getSpeedString(progress.mCurrentSpeed);
		downloadTimeRemaining = Helpers.getTimeRemaining(progress.mTimeRemaining);
		
		// Multiplies before dividing so that integer division keeps the percentage. For example,
		// 53,603,201 of 107,208,403 bytes gives 5,360,320,100 / 107,208,403 = 49, shown as "49%".
		progressBarPercent = Long.toString(progress.mOverallProgress * 100 / progress.mOverallTotal) + "%";
		downloadProgress = Helpers.getDownloadProgressString(progress.mOverallProgress, progress.mOverallTotal); 
		
		overallProgress = progress.mOverallProgress;
		overallTotal = progress.mOverallTotal;
	}
	
	/**
	 * Both pause and continue go to the connected service, so they need onServiceConnected to have
	 * set remoteService.
	 */
	public void requestPauseDownload() {
	    remoteService.requestPauseDownload();
	}
	
	public void requestContinueDownload() {
	    remoteService.requestContinueDownload();
	}
	
	/**
	 * Implemented in native code; one runs on completion and the other on the failure states.
	 */
	public static native void nativeDownloadCompleted();
	public static native void nativeDownloadFailed();

	public static KartFighter3 getMainActivity() 
	{
		return MAIN_ACTIVITY;
	}

	public static void setMainActivity(KartFighter3 mainActivity) 
	{
		MAIN_ACTIVITY = mainActivity;
	}
	
	void logDebug(String msg)
	{
		if(mDebugLog)
		{
	    	Log.d("KartFighter3", "APKExpansionFileManager::logDebug: " + msg);
		}
	}
	
	/**
	 * Unlike logDebug, these always write, at error and warning level respectively, under the same
	 * tag.
	 */
	void logError(String msg)
	{
    	Log.e("KartFighter3", "APKExpansionFileManager::logError: " + msg);
	}
	
	void logWarn(String msg)
	{
    	Log.w("KartFighter3", "APKExpansionFileManager::logWarn: " + msg);
	}	
	
}

/*
 * Tracks whether the app's main and patch expansion archives are present, gets them through the
 * downloader library when needed, and copies entries out of them into the app's external files
 * directory. getExpansionFiles hands its work to the stored activity's UI thread. There it either
 * reports completion to native code at once or connects a client stub, so that this singleton
 * receives the service connection, state and progress callbacks. Those callbacks fill static flags
 * and display strings, which native code reads back through the static getters. setMainActivity
 * must run before any method that touches MAIN_ACTIVITY, and onResume and onStop follow the
 * activity lifecycle to reconnect or disconnect the stub.
 */
package uk.co.galvidor.KartFighter3Dev;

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

public class APKExpansionFileManager implements IDownloaderClient {



    static APKExpansionFileManager INSTANCE = null;



    static KartFighter3 MAIN_ACTIVITY;

    static boolean DEV_MODE = true;

    public static APKExpansionFileManager sharedManager(){

        // Created on first call. The stub and the remote service are instance fields, so
        // getExpansionFiles, the callbacks and the lifecycle methods must all reach the same
        // object through this method.
        INSTANCE = INSTANCE != null ? INSTANCE : new APKExpansionFileManager();
        return INSTANCE;
    }

    public static KartFighter3 getMainActivity() {
        return MAIN_ACTIVITY;
    }

    public static void setMainActivity(KartFighter3 pMainActivity) {
        APKExpansionFileManager.MAIN_ACTIVITY = pMainActivity;
    }

    /**
     * Sets only this class's key field. The downloader service returns its own separate
     * BASE64_PUBLIC_KEY from getPublicKey.
     */
    public void setup(){

            if(DEV_MODE){
        BASE64_PUBLIC_KEY = "YOUR_DEV_LICENSE_PUBLIC_KEY";
            }
            else {
                BASE64_PUBLIC_KEY = "YOUR_RELEASE_LICENSE_PUBLIC_KEY";
            }

    }
    // You must use the public key belonging to your publisher account
    public static String BASE64_PUBLIC_KEY = "";

    // You should also modify this salt
    private static final byte[] SALT = new byte[] { 1, 2, 3, 4, 5, 6, 7, 8,
            9, 10, 11, 12, 13, 14, 15, 16,
            17, 18, 19, 20};
    /**
     * Each version number goes into the expected file name, and each size must match for a file to
     * count as present. The versions also choose which archives moveExpansionFiles and
     * checkAndExtractFile open.
     */
    public static final int mainVersion = 9;
    public static final long expectedMainFileSize = 107208403L;
    public static final int patchVersion = 16;
    public static final long expectedPatchFileSize = 35707316L;

    public static long mainFileSize;
    public static long patchFileSize;

    public static String getMainExpansionFileVersion(){
        return String.valueOf(mainVersion);
    }
    public static String getPatchExpansionFileVersion(){
        return String.valueOf(patchVersion);
    }

    public static boolean mainExpansionFileExists(){
        boolean result = false;


         // The true argument asks for the main file's name rather than the patch file's.
         String fileName = Helpers.getExpansionAPKFileName(MAIN_ACTIVITY, true, mainVersion);
         Log.d("KartFighter3", "APKExpansionFileManager::mainExpansionFileExists fileName: " + fileName);

            // The last argument, false, tells the library not to delete a file whose size differs
            // from the expected one, so a file of the wrong size only makes this return false.
            if(Helpers.doesFileExist(MAIN_ACTIVITY, fileName, expectedMainFileSize, false)){
                Log.d("KartFighter3", "APKExpansionFileManager::mainExpansionFileExists Helpers.doesFileExist true");

result = true;
            }
            else{
                Log.d("KartFighter3", "APKExpansionFileManager::mainExpansionFileExists Helpers.doesFileExist false");

            }

        return result;
    }
    public static boolean patchExpansionFileExists(){
        boolean result = false;


        // The false argument asks for the patch file's name, built from patchVersion.
        String fileName = Helpers.getExpansionAPKFileName(MAIN_ACTIVITY, false, patchVersion);
        Log.d("KartFighter3", "APKExpansionFileManager::patchExpansionFileExists fileName: " + fileName);

        if(Helpers.doesFileExist(MAIN_ACTIVITY, fileName, expectedPatchFileSize, false)){
            Log.d("KartFighter3", "APKExpansionFileManager::patchExpansionFileExists Helpers.doesFileExist true");

            result = true;
        }
        else{
            Log.d("KartFighter3", "APKExpansionFileManager::patchExpansionFileExists Helpers.doesFileExist false");

        }

        return result;
    }

    /**
     * Native methods reached over JNI. They are called from the UI thread in getExpansionFiles and
     * from the downloader callbacks.
     */
    public native static void nativeDownloadCompleted();
    public native static void nativeDownloadFailed();

    /**
     * Both flags are polled through the getters below. filesReady becomes true either when no
     * download is needed or on STATE_COMPLETED.
     */
    public static boolean downloadFailed = false;
    public static boolean filesReady = false;
    public static boolean hasFinishedDownloading(){
        return filesReady;
    }
    public static boolean hasDownloadFailed(){
        return downloadFailed;
    }

    public static void getExpansionFiles(){

        // Cleared before the work is posted, because the result arrives later on the UI thread. A
        // poll made straight after this call sees no failure from an earlier attempt.
        downloadFailed = false;
        MAIN_ACTIVITY.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Build an Intent for the download notification

                try {
                    Intent notifierIntent = new Intent(MAIN_ACTIVITY,
                            KartFighter3.class);

                    // Tapping the download notification reopens KartFighter3. FLAG_UPDATE_CURRENT
                    // reuses a matching pending intent with request code 0 and updates its extras.
                    PendingIntent pendingIntent = PendingIntent.getActivity(MAIN_ACTIVITY, 0,
                            notifierIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    // Start the download service (if required)
                    int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(MAIN_ACTIVITY,
                            pendingIntent, ExpansionDownloaderService.class);



                    // Any result other than NO_DOWNLOAD_REQUIRED means the service has work to do.
                    // The stub is stored on the singleton so onResume, onStop and
                    // onServiceConnected can use it.
                    if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                        filesReady = false;
                        // Create a stub to "link" to the Downloader service
                        APKExpansionFileManager.sharedManager().downloaderClientStub = DownloaderClientMarshaller.CreateStub(APKExpansionFileManager.sharedManager(), ExpansionDownloaderService.class);
                        APKExpansionFileManager.sharedManager().downloaderClientStub.connect(MAIN_ACTIVITY);
                    }else{
                        filesReady = true;
                        nativeDownloadCompleted();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // Only printed. Neither flag changes and no native callback fires, so a poller
                    // sees the download as neither finished nor failed.
                    e.printStackTrace();
                }
            }
        });
    }

    private IStub downloaderClientStub;

    public static void prepareToMigrateExpansionFiles(){
        Log.d("KartFighter3", "APKExpansionFileManager::prepareToMigrateExpansionFiles " +
                "Environment.getExternalStorageDirectory(): " + Environment.getExternalStorageDirectory());

        Log.d("KartFighter3", "APKExpansionFileManager::prepareToMigrateExpansionFiles " +
                "MAIN_ACTIVITY.getExternalFilesDir(null): " + MAIN_ACTIVITY.getExternalFilesDir(null).getAbsolutePath());


        // getExternalFilesDir(null) returns null when shared storage is unavailable, and the calls
        // here then throw NullPointerException. External storage must be mounted.
        File path =  new File(MAIN_ACTIVITY.getExternalFilesDir(null).getAbsolutePath());

        if(!path.exists()){

            // The result of mkdirs is not used. Success is judged by checking exists() again, and
            // a failure is only logged.
            path.mkdirs();

            if(!path.exists()){
                Log.d("KartFighter3", "APKExpansionFileManager::prepareToMigrateExpansionFiles ### WARNING!" +
                        " Path: " + path.getAbsolutePath() + " still doesnt exist.");
            }

        }
        else{
            Log.d("KartFighter3", "APKExpansionFileManager::prepareToMigrateExpansionFiles " +
                    "Path: " + path.getAbsolutePath() + " already exists.");

        }

    }

    public static void moveExpansionFiles(){

        boolean success = true;
        File path =  new File(MAIN_ACTIVITY.getExternalFilesDir(null).getAbsolutePath());



        try {
            // Opens one view that combines the main and patch archives for the two versions.
            ZipResourceFile zrf = APKExpansionSupport.getAPKExpansionZipFile(MAIN_ACTIVITY, mainVersion, patchVersion);

            ZipResourceFile.ZipEntryRO[] archivedFiles =  zrf.getAllEntries();


            // Directory parts of each entry name are dropped, so "sounds/menu/click.ogg" is
            // written as "<files dir>/click.ogg". Entries with the same final name in different
            // folders overwrite each other, and the one copied last wins.
            for(ZipResourceFile.ZipEntryRO entry : archivedFiles){

                Log.d("KartFighter3", "APKExpansionFileManager::moveExpansionFiles entry.mFileName: " + entry.mFileName);


                //Specify input and output streams
                DataInputStream is = new DataInputStream(zrf.getInputStream(entry.mFileName));

                // Only logged. Copying stops when read returns -1, not after this compressed byte
                // count.
                long length = entry.mCompressedLength;
                Log.d("KartFighter3", "APKExpansionFileManager::moveExpansionFiles length: " + length);




                OutputStream stream = null;
                try {

                    String[] bits = entry.mFileName.split("/");
                    String lastOne = bits[bits.length-1];
                    Log.d("KartFighter3", "APKExpansionFileManager::moveExpansionFiles path: " + path);
                    Log.d("KartFighter3", "APKExpansionFileManager::moveExpansionFiles lastOne: " + lastOne);




                    Log.d("KartFighter3", "APKExpansionFileManager::moveExpansionFiles new file path: " + path + File.separator + lastOne);

                    stream = new BufferedOutputStream(new FileOutputStream(path + File.separator + lastOne));





                    int len = 0;

                    byte buf[] = new byte[1024];


                    // Copies in 1 KB chunks until the stream ends. A zero-length entry still
                    // creates an empty file.
                    while ((len = is.read(buf)) != -1) {

                        stream.write(buf, 0, len);
                    }

                } finally {
                    is.close();
                    if(stream != null){
                        Log.d("KartFighter3", "APKExpansionFileManager::moveExpansionFiles stream is not null.");
                        stream.close();
                    }
                }
                }


        }
        catch (IOException e) {

            e.printStackTrace();
            success = false;
        }


        Log.d("KartFighter3", "APKExpansionFileManager::moveExpansionFiles success: " + (success ? "true" : "false"));



    }

    /**
     * Copies one entry, found by its exact path in the combined archive, to the same relative path
     * under the external files directory. Unlike moveExpansionFiles it keeps the directory part,
     * so "data/a.bin" goes to "<files dir>/data/a.bin". The parent folders must already exist,
     * because FileOutputStream does not create them; if they don't, the resulting
     * FileNotFoundException is caught and printed.
     */
    public static void checkAndExtractFile(String pFileName)
    {
        File path =  new File(MAIN_ACTIVITY.getExternalFilesDir(null).getAbsolutePath());

        try {
            ZipResourceFile zrf = APKExpansionSupport.getAPKExpansionZipFile(MAIN_ACTIVITY, mainVersion, patchVersion);




            InputStream entryStream = zrf.getInputStream(pFileName);
            // getInputStream gives null for a name the archive does not hold. In that case nothing
            // is written and no error is raised.
            DataInputStream is = (entryStream != null) ? new DataInputStream(entryStream) : null;

            if(is != null){


                OutputStream stream = null;
                try {



                    stream = new BufferedOutputStream(new FileOutputStream(path + File.separator + pFileName));





                    int len = 0;

                    byte buf[] = new byte[1024];


                    while ((len = is.read(buf)) != -1) {

                        stream.write(buf, 0, len);
                    }



                } finally {
                    is.close();

                    if(stream != null){

                        stream.close();
                    }
                }
            }
        }
        catch (IOException e) {

            e.printStackTrace();

        }

        catch (NullPointerException e) {


            e.printStackTrace();

        }
    }

    /**
     * These stay empty until the first progress callback, and they keep the last reported values
     * after the download ends.
     */
    public static String progressBarPercent = "";
    public static String downloadProgress = "";
    public static String downloadTimeRemaining = "";
    public static String downloadSpeed = "";
    public static long overallProgress;
    public static long overallTotal;
    public static String getProgressBarPercent(){
        return progressBarPercent;
    }

    public static String getDownloadInMB(){
        return downloadProgress;
    }
    public static String getDownloadTimeRemaining(){
        return downloadTimeRemaining;
    }

    public static String getDownloadSpeed(){
        return downloadSpeed;
    }

    public static String getDownloadProgressBarRange(){

        // Progress as a fraction from 0 to 1, for example 50 of 200 bytes gives "0.25". Before any
        // progress arrives both values are 0, so 0/0f gives "NaN".
        return String.valueOf(overallProgress / (float)overallTotal);
    }

    public void onResume(){

        // The stub exists only after getExpansionFiles found a download was needed, so these calls
        // do nothing until then.
        if (null != downloaderClientStub) {
            downloaderClientStub.connect(MAIN_ACTIVITY);
        }


    }

    public void onStop(){
        //stop the stub if something was already happening
        if (null != downloaderClientStub) {
            downloaderClientStub.disconnect(MAIN_ACTIVITY);
        }
    }

    @Override
    public void onServiceConnected(Messenger m) {
        // Builds a proxy to the service, allows downloads over mobile data, and registers the
        // stub's messenger. From then on the service sends its state and progress updates to this
        // object.
        remoteService = DownloaderServiceMarshaller.CreateProxy(m);
        remoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
        remoteService.onClientUpdated(downloaderClientStub.getMessenger());
    }

    @Override
    public void onDownloadStateChanged(int newState) {

        // Only the failure states set downloadFailed. Pauses are only logged and leave the
        // download pending.
        if (newState == IDownloaderClient.STATE_COMPLETED) {
            // Set before native code is told, so a poll made inside nativeDownloadCompleted
            // already reads true.
            filesReady = true;
            nativeDownloadCompleted();
        } else if (newState == IDownloaderClient.STATE_PAUSED_ROAMING) {
            System.out.println("APKExpansionFileManager::onDownloadStateChanged Paused due to roaming.");
        } else if (newState == IDownloaderClient.STATE_PAUSED_NEED_WIFI ||
                newState == IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION) {
            System.out.println("APKExpansionFileManager::onDownloadStateChanged Paused due to wifi.");
        } else if (newState == IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION) {
            System.out.println("APKExpansionFileManager::onDownloadStateChanged Paused need cellular permission.");
        }
        else if (newState == IDownloaderClient.STATE_FAILED_SDCARD_FULL) {
            System.out.println("APKExpansionFileManager::onDownloadStateChanged Failed due to full SD card.");
            // Native code is told before downloadFailed is set, so a poll made inside
            // nativeDownloadFailed still reads false.
            nativeDownloadFailed();
            downloadFailed = true;
        }
        else if (newState == IDownloaderClient.STATE_PAUSED_WIFI_DISABLED) {
            System.out.println("APKExpansionFileManager::onDownloadStateChanged Paused due to WiFi disabled.");
        }

        else if (newState == IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION) {
            System.out.println("APKExpansionFileManager::onDownloadStateChanged Paused due to WiFi disabled, need cellular permission.");
        }
        else if (newState == IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE) {
            System.out.println("APKExpansionFileManager::onDownloadStateChanged Paused due to network unavailable.");
        }

        else if (newState == IDownloaderClient.STATE_FAILED || newState == IDownloaderClient.STATE_FAILED_UNLICENSED ||
                newState == IDownloaderClient.STATE_FAILED_CANCELED) {
            System.out.println("APKExpansionFileManager::onDownloadStateChanged Failed.");
            nativeDownloadFailed();
            downloadFailed = true;
        }
        else if (newState == IDownloaderClient.STATE_FAILED_FETCHING_URL) {
            System.out.println("APKExpansionFileManager::onDownloadStateChanged Failed fetching URL.");
            nativeDownloadFailed();
            downloadFailed = true;
        }

    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {

        downloadSpeed = Helpers.getSpeedString(progress.mCurrentSpeed);
        downloadTimeRemaining = Helpers.getTimeRemaining(progress.mTimeRemaining);
        // Integer division truncates, so 999 of 1000 bytes shows "99%". An mOverallTotal of 0
        // would throw ArithmeticException here.
        progressBarPercent = (Long.toString(progress.mOverallProgress * 100 / progress.mOverallTotal) + "%");
        downloadProgress = Helpers.getDownloadProgressString(progress.mOverallProgress,progress.mOverallTotal);
        // Raw byte counts kept for getDownloadProgressBarRange.
        overallProgress = progress.mOverallProgress;
        overallTotal = progress.mOverallTotal;

    }


    /**
     * Assigned only in onServiceConnected.
     */
    private IDownloaderService remoteService;

    /**
     * Both request methods need onServiceConnected to have run first. Otherwise remoteService is
     * null and the call throws.
     */
    public void requestPauseDownload() {
        remoteService.requestPauseDownload();
    }

    public void requestContinueDownload() {
        remoteService.requestContinueDownload();
    }


}

/*
 * Main game activity for a Cocos2d-x app. It loads the native game library, wires the ad,
 * Facebook, billing, expansion-file and Google Play helpers to itself, and forwards lifecycle
 * events and activity results to them. The Facebook user and friends are saved to the instance
 * bundle as JSON strings in onSaveInstanceState and rebuilt in onCreate. A full wake lock created
 * in onCreate is acquired in onResume and released in onPause. The isResumed flag, set in that
 * same pair, gates the Facebook session callback. Display density, the GL renderer name and
 * low-memory events are passed to native code.
 */
package uk.co.galvidor.KartFighter3Dev;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.facebook.Session;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.cocos2dx.lib.Cocos2dxActivity;

import uk.co.galvidor.KartFighter3.KFFacebookManager;
import org.json.JSONException;
import org.json.JSONObject;

public class KartFighter3 extends Cocos2dxActivity
{
	static {
		// Runs when the class loads, before any native method of this class can be called.
		System.loadLibrary("game");
	}
	
	/**
	 * Set in onCreate before the helpers receive it, so their references point to this activity.
	 */
	static KartFighter3 INSTANCE = null;
	static final String TAG = "KartFighter3";
	

    private UiLifecycleHelper fbUiLifecycleHelper;
    private boolean isResumed = false;
    private static final String FRIENDS_KEY = "friends";
    private static final String LOGGED_IN_KEY = "logged_in";
    private static final String CURRENT_FB_USER_KEY = "current_fb_user";
    // Wake lock
    private PowerManager.WakeLock wakeLock;

    /**
     * Gates only the verbose logs; the version, storage and GL-name logs ignore it.
     */
    private boolean ENABLE_LOGS = false;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Screens above 360 dpi switch native code to large scale. For example, 480 dpi makes the
        // call, while 320 dpi makes no call at all.
        if (metrics.densityDpi > 360) {
            nativeSetUseLargeScale(true);
        }
        
        // Assigned before the managers below are set up, since several of them receive INSTANCE
        // rather than this.
        INSTANCE = this;
        
      //code generate facebook hash
		try {
		    PackageInfo info = getPackageManager().getPackageInfo(
		            "uk.co.galvidor.KartFighter3Dev", 
		            PackageManager.GET_SIGNATURES);
		    // Builds a SHA digest of each signing certificate and prints it Base64-encoded, only
		    // when ENABLE_LOGS is set. A missing package or algorithm ends the loop without
		    // output.
		    for (Signature signature : info.signatures) {
		        MessageDigest md = MessageDigest.getInstance("SHA");
		        md.update(signature.toByteArray());
				if (ENABLE_LOGS) Log.e(TAG, "hash: " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
		    }
		} catch (NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}
		
		// Each helper is given the activity before its setup call.
		APKExpansionFileManager.setMainActivity(this);
		APKExpansionFileManager.sharedManager().setup();
		
		IabManager.setMainActivity(this);
		IabManager.sharedManager().setup();
		
		KFAdManager.sharedManager().setContext(INSTANCE);
		
		KFFacebookManager.sharedManager().setContext(INSTANCE);
		
		KFGooglePlayManager.setMainActivity(INSTANCE);
		
		// getInstance runs before setMainActivity; its result is not kept here.
		ConnectionListener.getInstance();
    	ConnectionListener.setMainActivity(INSTANCE);
    	
		// Registers three listeners with KFGooglePlayManager, one each for achievements,
		// leaderboards and leaderboard scores.
		AchievementsLoadedListener achievementsLoadedListenerInstance = new AchievementsLoadedListener();
		KFGooglePlayManager.sharedManager().setAchievementsLoadedListener(achievementsLoadedListenerInstance);
		LeaderboardsLoadedListener leaderboardsLoadedListenerInstance = new LeaderboardsLoadedListener();
		KFGooglePlayManager.sharedManager().setLeaderboardsLoadedListener(leaderboardsLoadedListenerInstance);
		LeaderboardScoresLoadedListener leaderboardScoresLoadedListenerInstance = new LeaderboardScoresLoadedListener();
		KFGooglePlayManager.sharedManager().setLeaderboardScoresLoadedListener(leaderboardScoresLoadedListenerInstance);
        
        fbUiLifecycleHelper = new UiLifecycleHelper(this, new StatusCallback() {

            @Override
            public void call(Session session, SessionState state, Exception exception) {
                // Session changes are acted on only while resumed. An opened session with no
                // logged-in user triggers fetching user data and logging in; a closed session with
                // a logged-in user is only logged.
                if (isResumed) {
                    if (session.isOpened() && !KFFacebookManager.sharedManager().getIsLoggedIn()) {
                		if (ENABLE_LOGS) Log.i(TAG, "KartFighter3::onCreate session is opened and user is not logged in");
                		KFFacebookManager.sharedManager().fetchUserInformationAndLogin();
                    } else if (session.isClosed() && KFFacebookManager.sharedManager().getIsLoggedIn()) {
                		if (ENABLE_LOGS) Log.i(TAG, "KartFighter3::onCreate session is closed and user is logged in");
                    }
                }
            }
        });
        // Receives the same bundle as onCreate, after the helper and its callback exist.
        fbUiLifecycleHelper.onCreate(savedInstanceState);

        // See if the saved bundle instance contains FB user
        if (savedInstanceState != null && savedInstanceState.getBoolean(LOGGED_IN_KEY, false) && (KFFacebookManager.sharedManager().getFriends() == null || KFFacebookManager.sharedManager().getCurrentFBUser() == null)) {
            // Restores only when the bundle says logged in and the manager lacks either friends or
            // the current user. The user and the friends list are each restored only if their key
            // is present. A JSONException stops the restore at that point and leaves anything
            // already set in place.
            try {
                String currentFBUserJSONString = savedInstanceState.getString(CURRENT_FB_USER_KEY);
                if (currentFBUserJSONString != null) {
                    GraphUser currentFBUser = GraphObject.Factory.create(new JSONObject(currentFBUserJSONString),
                            GraphUser.class);
                    KFFacebookManager.sharedManager().setCurrentFBUser(currentFBUser);
                }

                ArrayList<String> friendsJSONStringArrayList = savedInstanceState.getStringArrayList(FRIENDS_KEY);
                if (friendsJSONStringArrayList != null) {
                    ArrayList<GraphUser> friends = new ArrayList<GraphUser>();
                    Iterator<String> friendsJSONStringArrayListIterator = friendsJSONStringArrayList.iterator();
                    while (friendsJSONStringArrayListIterator.hasNext()) {
                        // Each string is one friend's JSON object, in the order
                        // onSaveInstanceState stored them.
                        friends.add(GraphObject.Factory.create(new JSONObject(friendsJSONStringArrayListIterator.next()),
                                GraphUser.class));
                    }
                    KFFacebookManager.sharedManager().setFriends(friends);
                }
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
        }
        
    	// Get the wake lock
    	PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Created here but held only between onResume and onPause.
        this.wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "WakeLock Tag");
    	
    	Log.i(TAG, "version: 1.0.0");

    	Boolean tCheckFreeSpace = true;
		if (tCheckFreeSpace)
		{
			try
			{
				long megAvailable = 0;
				File path;
				StatFs stat;

				path = Environment.getDataDirectory();
				stat = new StatFs(path.getPath());
				// Both factors are cast to long before multiplying so that large volumes do not
				// overflow int. Dividing by 1048576 gives mebibytes: 4096-byte blocks times 262144
				// free blocks is 1073741824 bytes, logged as 1024.
				megAvailable = (long)stat.getBlockSize() * (long)stat.getAvailableBlocks();
				megAvailable /= 1048576;
				Log.i(TAG, "megAvailableInt: " + megAvailable + ": " + path.getPath());
				
				

				// Gives the same figure for external storage. A StatFs failure on either path is
				// caught below and only logged, so a failure on internal storage skips the
				// external report.
				path = Environment.getExternalStorageDirectory();
				stat = new StatFs(path.getPath());
				megAvailable = (long)stat.getBlockSize() * (long)stat.getAvailableBlocks();
				megAvailable /= 1048576;
				Log.i(TAG, "megAvailableExt: " + megAvailable + ": " + path.getPath());
			}
			catch(Error | IllegalArgumentException e)
			{
				Log.i(TAG, "error: " + e.getMessage());
			}
		}
    }
    
    @Override
    public void onLowMemory()
    {    	
        Log.i(TAG, "onLowMemory");
        // Native code always receives the level "low".
        nativeSendLowMemoryWarning("low");
    }
    
    static public native void nativeSendLowMemoryWarning(String pWarningLevel);
    
    @Override
    public void onSurfaceCreated(GL10 pGL10, EGLConfig pEGLConfig)
    {
        super.onSurfaceCreated(pGL10, pEGLConfig);
        if (pGL10 != null) {
    		if (ENABLE_LOGS) Log.i(TAG, "HAS GL10_INSTANCE");
    		if (ENABLE_LOGS) Log.i(TAG, "GL_RENDERER = " + pGL10.glGetString(GL10.GL_RENDERER));
    		if (ENABLE_LOGS) Log.i(TAG, "GL_VENDOR = " + pGL10.glGetString(GL10.GL_VENDOR));
    		if (ENABLE_LOGS) Log.i(TAG, "GL_VERSION = " + pGL10.glGetString(GL10.GL_VERSION));
    		if (ENABLE_LOGS) Log.i(TAG, "GL_EXTENSIONS = " + pGL10.glGetString(GL10.GL_EXTENSIONS));
    		// Only names longer than one character go to native code; other names are just logged.
    		String tRendererName = pGL10.glGetString(GL10.GL_RENDERER);
    		if (tRendererName.length() > 1)
    		{
        		nativeSendVersion(tRendererName);
    		}
    		else
    		{
        		Log.i(TAG, "gl name not long enough");
    		}
        }
    	else
    	{
    		Log.i(TAG, "MISSING GL10_INSTANCE");
    	}
    }
    
    static public native void nativeSendVersion(String pVersion);

    static public native void nativeSetUseLargeScale(Boolean pUseLargeScale);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No request-code filtering happens here, so each of these handlers receives every result,
        // in this order.
        fbUiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
        ConnectionListener.onActivityResult(requestCode, resultCode, data);
        KFFacebookManager.sharedManager().onActivityResult(requestCode, resultCode, data);
        IabManager.sharedManager().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
      super.onStart();

      // The analytics session starts in onStart and ends in onStop, matching the activity's
      // visible period.
      FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }
    
    @Override
    protected void onStop() {
        super.onStop();

        FlurryAgent.onEndSession(this);
        
        // The expansion-file manager is stopped after the analytics session ends.
        APKExpansionFileManager.sharedManager().onStop();
    }
   
    
    @Override
    public void onResume() {
        super.onResume();
        fbUiLifecycleHelper.onResume();
        KFFacebookManager.sharedManager().onResume();
        APKExpansionFileManager.sharedManager().onResume();
        // Only SUCCESS sets up the games client. The other listed codes are just printed, and any
        // unlisted code does nothing.
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);   
        if (result == ConnectionResult.SUCCESS)
        {
            System.out.println("Google Play is available.");
            KFGooglePlayManager.sharedManager().setupGamesClient();
        }
        else if (result == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED)
        {
            System.out.println("Google Play is out of date.");
        }
        else if (result == ConnectionResult.SERVICE_MISSING)
        {
            System.out.println("Google Play is missing.");
        }
        else if (result == ConnectionResult.SERVICE_DISABLED)
        {
            System.out.println("Google Play is disabled.");
        }
        else if (result == ConnectionResult.SERVICE_INVALID)
        {
            System.out.println("Invalid response when requesting Google Play service.");
        }
        
        // Set after the helpers resume, so the Facebook callback acts only from here until
        // onPause.
        isResumed = true;
        // This acquire is balanced by the release in onPause.
        wakeLock.acquire();
    }

    @Override
    public void onPause() {
        super.onPause();
        fbUiLifecycleHelper.onPause();
        // Cleared before releasing the lock, so the Facebook callback stops acting while paused.
        isResumed = false;
        wakeLock.release();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        fbUiLifecycleHelper.onSaveInstanceState(outState);
        
        // Save the fb user and friends
        outState.putBoolean(LOGGED_IN_KEY, KFFacebookManager.sharedManager().getIsLoggedIn());
        // Writes the same keys onCreate reads back: the user as its inner JSON text and the
        // friends as one JSON string each. A null user or friends list leaves its key out.
        if (KFFacebookManager.sharedManager().getCurrentFBUser() != null) {
            outState.putString(CURRENT_FB_USER_KEY, KFFacebookManager.sharedManager().getCurrentFBUser().getInnerJSONObject().toString());
        }
        if (KFFacebookManager.sharedManager().getFriends() != null) {
            outState.putStringArrayList(FRIENDS_KEY, KFFacebookManager.sharedManager().getFriendsAsArrayListOfStrings());
        }
    }

    @Override
    public void onDestroy() 
    {
        super.onDestroy(); // Always call the superclass
        fbUiLifecycleHelper.onDestroy();
        
        // Billing cleanup runs after the Facebook helper is destroyed.
        IabManager.sharedManager().onDestroy();
    }  
}

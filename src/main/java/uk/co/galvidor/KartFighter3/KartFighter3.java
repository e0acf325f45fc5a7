/*
 * Main cocos2d-x activity: it loads the native game library and wires the platform services around
 * it. onCreate reports screen density to native code, hands the activity to the expansion-file,
 * billing, ads, Facebook, Google Play games and connection managers, restores Facebook user data
 * from the saved state, creates a full wake lock and logs free storage. The other lifecycle
 * overrides forward each event to those managers. Resume and pause pair the wake lock and the
 * isResumed flag, and onSaveInstanceState writes the keys that onCreate reads back.
 */
package uk.co.galvidor.KartFighter3;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.facebook.Session;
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

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class KartFighter3 extends Cocos2dxActivity{
	
	static final String TAG = "KartFighter3";
	
	/**
	 * Gates the verbose logs; the signature hashes and the GL strings are printed only when this
	 * is true.
	 */
	private boolean ENABLE_LOGS = false;

	static
    {
        // Runs when the class loads, before any native method declared in this program can be
        // called.
        System.loadLibrary("game");
    }

    private PowerManager.WakeLock wakeLock;
    private UiLifecycleHelper fbUiLifecycleHelper;
    /**
     * True between onResume and onPause; the Facebook status callback ignores session changes
     * while it is false.
     */
    private boolean isResumed = false;

	private static final String CURRENT_FB_USER_KEY = "current_fb_user";
	private static final String FRIENDS_KEY = "friends";

	private static final String LOGGED_IN_KEY = "logged_in";
	
	static KartFighter3 INSTANCE = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {	
        super.onCreate(savedInstanceState);

		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		if (metrics.densityDpi > 360)
		{
			nativeSetUseLargeScale(true);
		}

		// Assigned before setup because several managers below receive INSTANCE rather than this.
		INSTANCE = this;

		// set up developer stuff
		try {
			// Hashes each signing certificate with SHA and logs the result in Base64 only when
			// logging is on; lookup or algorithm errors are ignored, since nothing else uses the
			// hash.
			PackageInfo info = getPackageManager().getPackageInfo("uk.co.galvidor.KartFighter3", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				if (ENABLE_LOGS) Log.e(TAG, "hash: " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}
		// set up APKExpansionFileManager
		APKExpansionFileManager.setMainActivity(this);
		APKExpansionFileManager.sharedManager().setup();

		// set up IabManager
		IabManager.setMainActivity(this);
		IabManager.sharedManager().setup();

		KFAdManager.sharedManager().setContext(INSTANCE);
		KFFacebookManager.sharedManager().setContext(INSTANCE);

		KFGooglePlayManager.setMainActivity(INSTANCE);

		// set up ConnectionListener
		ConnectionListener.getInstance();
		ConnectionListener.setMainActivity(INSTANCE);

		AchievementsLoadedListener achievementsLoadedListenerInstance = new AchievementsLoadedListener();
		KFGooglePlayManager.sharedManager().setAchievementsLoadedListener(achievementsLoadedListenerInstance);

		LeaderboardsLoadedListener leaderboardsLoadedListenerInstance = new LeaderboardsLoadedListener();
		KFGooglePlayManager.sharedManager().setLeaderboardsLoadedListener(leaderboardsLoadedListenerInstance);

		LeaderboardScoresLoadedListener leaderboardScoresLoadedListenerInstance = new LeaderboardScoresLoadedListener();
		KFGooglePlayManager.sharedManager().setLeaderboardScoresLoadedListener(leaderboardScoresLoadedListenerInstance);

	    // Acts only while resumed: an open session with no logged-in user starts fetching user
	    // info and logging in, and a closed session with a logged-in user is only logged.
	    fbUiLifecycleHelper = new UiLifecycleHelper(this, new Session.StatusCallback() {
		    @Override
		    public void call(Session session, SessionState state, Exception exception) {
			    if(isResumed)
			    {
				    if(session.isOpened() && KFFacebookManager.sharedManager().getIsLoggedIn()==false)
				    {
						if (ENABLE_LOGS) Log.i(TAG, "KartFighter3::onCreate session is opened and user is not logged in");
					    KFFacebookManager.sharedManager().fetchUserInformationAndLogin();
				    }
				    else if(session.isClosed() && (KFFacebookManager.sharedManager().getIsLoggedIn()))
				    {
					    if (ENABLE_LOGS) Log.i(TAG, "KartFighter3::onCreate session is closed and user is logged in");
				    }
			    }
		    }
	    });
	    // Forwarding onCreate with the saved state lets the helper restore the Facebook session.
	    fbUiLifecycleHelper.onCreate(savedInstanceState);

		// Restores data only when the saved state says the user was logged in and the manager has
		// lost the user or the friends list.
		if (savedInstanceState != null &&
				savedInstanceState.getBoolean(LOGGED_IN_KEY, false) &&
				(KFFacebookManager.sharedManager().getFriends() == null || KFFacebookManager.sharedManager().getCurrentFBUser() == null)) {
			try {
				String currentFBUserJSONString = savedInstanceState
						.getString(CURRENT_FB_USER_KEY);
				if (currentFBUserJSONString != null) {
					// Rebuilds the user from the JSON string that onSaveInstanceState stored under
					// CURRENT_FB_USER_KEY.
					GraphUser user = GraphObject.Factory.create(new JSONObject(
							currentFBUserJSONString), GraphUser.class);
					KFFacebookManager.sharedManager().setCurrentFBUser(user);
				}

				ArrayList<String> friendsJSONStringArrayList = savedInstanceState
						.getStringArrayList(FRIENDS_KEY);
				if (friendsJSONStringArrayList != null) {

					ArrayList<GraphUser> friends = new ArrayList<GraphUser>();

					// Each friend was saved as its own JSON string; one malformed entry throws
					// JSONException, the rest of the restore is skipped and setFriends is never
					// called.
					for (String friendsJSONString : friendsJSONStringArrayList) {
						friends.add(GraphObject.Factory.create(new JSONObject(
								friendsJSONString), GraphUser.class));
					}
					KFFacebookManager.sharedManager().setFriends(friends);
				}
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}

		}

        PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
        // A full wake lock keeps the screen on at full brightness; it is acquired in onResume and
        // released in onPause.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "WakeLock Tag");

		Log.i(TAG, "version: 1.0.0");

		boolean tCheckFreeSpace = true;
		if (tCheckFreeSpace)
		{
			try {
				File tInternalDir = Environment.getDataDirectory();
				StatFs stat = new StatFs(tInternalDir.getPath());
				// Free megabytes are block size times available blocks, divided by 1048576; e.g.
				// 4096-byte blocks × 256000 free = 1000 MB. The long casts keep the product from
				// overflowing int.
				long megAvailableInt = (((long)stat.getBlockSize()) * ((long)stat.getAvailableBlocks())) / (1024*1024);
				Log.i(TAG, "megAvailableInt: " + megAvailableInt + ": " + tInternalDir.getPath());

				tInternalDir = Environment.getExternalStorageDirectory();
				StatFs statExt = new StatFs(tInternalDir.getPath());
				long megAvailableExt = (((long)statExt.getBlockSize()) * ((long)statExt.getAvailableBlocks())) / (1024*1024);
				Log.i(TAG, "megAvailableExt: " + megAvailableExt + ": " + tInternalDir.getPath());
			} catch (Error | IllegalArgumentException e) {
				Log.i(TAG, "error: " + e.getMessage());
			}
		}
    }

	@Override
	public void onLowMemory() {
		Log.i(TAG, "onLowMemory");

		// Forwards the system's low-memory signal to native code with the message low.
		nativeSendLowMemoryWarning("low");
	}

	public static native void nativeSetUseLargeScale(Boolean useLargeScale);
	public static native void nativeSendVersion (String version);
	public static native void nativeSendLowMemoryWarning(String message);

	@Override
	public void onSurfaceCreated(GL10 pGL10, EGLConfig pEGLConfig)
	{
		super.onSurfaceCreated(pGL10, pEGLConfig);

		if (pGL10 != null)
		{
			if (ENABLE_LOGS) Log.i(TAG, "HAS GL10_INSTANCE");
			if (ENABLE_LOGS) Log.i(TAG, "GL_RENDERER = " + pGL10.glGetString(GL10.GL_RENDERER));
			if (ENABLE_LOGS) Log.i(TAG, "GL_VENDOR = " + pGL10.glGetString(GL10.GL_VENDOR));
			if (ENABLE_LOGS) Log.i(TAG, "GL_VERSION = " + pGL10.glGetString(GL10.GL_VERSION));
			if (ENABLE_LOGS) Log.i(TAG, "GL_EXTENSIONS = " + pGL10.glGetString(GL10.GL_EXTENSIONS));

			String tRendererName = pGL10.glGetString(GL10.GL_RENDERER);

			// Only a renderer name longer than one character is sent to native code; a shorter
			// name is only logged.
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
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    { 	
    	super.onActivityResult(requestCode, resultCode, data);

	    // The same result goes to all four handlers in turn, whatever the request code.
	    fbUiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
		ConnectionListener.onActivityResult(requestCode, resultCode, data);
		KFFacebookManager.sharedManager().onActivityResult(requestCode, resultCode, data);
		IabManager.sharedManager().onActivityResult(requestCode, resultCode, data);
    }

	@Override
	protected void onStart() {
		super.onStart();
        // Starts the Flurry analytics session; onStop ends it.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);

		APKExpansionFileManager.sharedManager().onStop();
	}

    @Override
    public void onResume()
    {
		super.onResume();
		fbUiLifecycleHelper.onResume();

		// Activate facebook manager
		KFFacebookManager.sharedManager().onResume();

		// init expansion files
		APKExpansionFileManager.sharedManager().onResume();

		// google play games client
		int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// The games client is set up only on SUCCESS; each other status is just printed.
		if (result == ConnectionResult.SUCCESS) {
			System.out.println("Google Play is available.");
			KFGooglePlayManager.sharedManager().setupGamesClient();
		}
		else if (result == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
			System.out.println("Google Play is out of date.");
		}
		else if (result == ConnectionResult.SERVICE_MISSING) {
			System.out.println("Google Play is missing.");
		}
		else if (result == ConnectionResult.SERVICE_DISABLED) {
			System.out.println("Google Play is disabled.");
		}
		else if (result == ConnectionResult.SERVICE_INVALID) {
			System.out.println("Invalid response when requesting Google Play service.");
		}

	    // Enables the Facebook status callback; onPause clears it again.
	    isResumed = true;
        // Acquired on every resume and released on every pause, so the lock stays balanced across
        // cycles.
        wakeLock.acquire();
    }

    @Override
    public void onPause()
    {
		super.onPause();
		fbUiLifecycleHelper.onPause();
	    isResumed = false;
        wakeLock.release();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
    	super.onSaveInstanceState(outState);
		fbUiLifecycleHelper.onSaveInstanceState(outState);
		// Writes the keys that onCreate restores: the logged-in flag always, and the user and
		// friends as JSON strings only when they are present.
		outState.putBoolean(LOGGED_IN_KEY, KFFacebookManager.sharedManager().getIsLoggedIn());
		if(KFFacebookManager.sharedManager().getCurrentFBUser()!=null) outState.putString(CURRENT_FB_USER_KEY, KFFacebookManager.sharedManager().getCurrentFBUser().getInnerJSONObject().toString());
		if(KFFacebookManager.sharedManager().getFriends()!=null) outState.putStringArrayList(FRIENDS_KEY, KFFacebookManager.sharedManager().getFriendsAsArrayListOfStrings());
    }

    @Override
    public void onDestroy()
    {
    	super.onDestroy();
		fbUiLifecycleHelper.onDestroy();
		// Billing resources are released when the activity is destroyed, after the Facebook
		// helper.
		IabManager.sharedManager().onDestroy();
    }
}

/*
 * Bridges Flurry ad callbacks and native game code. A lazily built singleton registers itself as
 * the Flurry ad listener, and static entry points fetch, show and remove full-screen ads in a
 * named space through one shared FrameLayout. sharedManager must run before any static ad call,
 * because those calls read INSTANCE.mBanner. setContext must supply the activity first, because
 * every fetch, display or removal needs MAIN_INSTANCE. Each Flurry callback forwards to a matching
 * native method and updates the static AD_AVAILABLE flag, which isAdAvailable reports and
 * setAdAvailable overrides.
 */
package uk.co.galvidor.KartFighter3Dev;

import android.util.Log;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;

import java.util.HashMap;
import java.util.Map;

public class KFAdManager implements FlurryAdListener {

    static String TAG = "KFAdManager";
    static KFAdManager INSTANCE = null;
    static KartFighter3 MAIN_INSTANCE = null;
    // track whether an ad is available or not
    static Boolean AD_AVAILABLE = false;
    // add a FrameLayout to hold ads
    FrameLayout mBanner;

    /**
     * Registering in the constructor means Flurry callbacks reach this object as soon as
     * sharedManager first builds it.
     */
    KFAdManager() {
        FlurryAds.setAdListener(this);
    }

    public static KFAdManager sharedManager() {
        // Builds the instance on the first call and returns that same object on every later call.
        INSTANCE = (INSTANCE != null) ? INSTANCE : new KFAdManager();
        return INSTANCE;
    }

    public void setContext(KartFighter3 context) {
        MAIN_INSTANCE = context;

    }

    public static void preloadRequest(String pPlacement) {
    }

    public static boolean triggerGoodTimeToShowContent(String pPlacement) {
        return false;
    }

    public static void setUserCookies(String pUUID) {
        // Sends a single cookie, keyed "uid", whose value is the given identifier.
        Map<String,String> map = new HashMap<String,String>();
        map.put("uid", pUUID);
        FlurryAds.setUserCookies(map);
    }

    public static void prepareAppCircleContent(String pSpace) {

        // A fetch starts only when no ad is ready yet; if one is ready nothing happens. It needs
        // both the layout and the activity, so with no context set the call only logs.
        if (!FlurryAds.isAdReady(pSpace)) {
            if (INSTANCE.mBanner == null && MAIN_INSTANCE != null) {
                INSTANCE.mBanner = new FrameLayout(MAIN_INSTANCE);
            }

            if (INSTANCE.mBanner == null) {
                Log.d(TAG, "KFAdManager::prepareAppCircleContent mBanner IS NULL");
            }

            if (MAIN_INSTANCE != null && INSTANCE.mBanner != null) {
                FlurryAds.fetchAd(MAIN_INSTANCE, pSpace, INSTANCE.mBanner, FlurryAdSize.FULLSCREEN);
            }
        }
    }

    public static void showAppCircleContent(String pSpace) {
        // A ready ad is displayed only if native code allows it. When none is ready, a fetch
        // starts instead, so a later call can show it.
        if (FlurryAds.isAdReady(pSpace)) {
            if (nativeCanShowAd()) {
                // The layout is created lazily and only once an activity is known; later calls
                // reuse it.
                if (INSTANCE.mBanner == null && MAIN_INSTANCE != null) {
                    INSTANCE.mBanner = new FrameLayout(MAIN_INSTANCE);
                }

                if (MAIN_INSTANCE != null) {
                    FlurryAds.displayAd(MAIN_INSTANCE, pSpace, INSTANCE.mBanner);
                }
            }
        } else {
            if (INSTANCE.mBanner == null && MAIN_INSTANCE != null) {
                INSTANCE.mBanner = new FrameLayout(MAIN_INSTANCE);
            }

            if (MAIN_INSTANCE != null) {
                FlurryAds.fetchAd(MAIN_INSTANCE, pSpace, INSTANCE.mBanner, FlurryAdSize.FULLSCREEN);
            }
        }
    }

    static public native boolean nativeCanShowAd();

    public static void removeAppCircleContent(String pSpace) {
        if (INSTANCE.mBanner == null && MAIN_INSTANCE != null) {
            INSTANCE.mBanner = new FrameLayout(MAIN_INSTANCE);
        }

        if (MAIN_INSTANCE != null) {
            // Cleared before the removal call, so isAdAvailable reports false from this point on.
            AD_AVAILABLE = false;
            FlurryAds.removeAd(MAIN_INSTANCE, pSpace, INSTANCE.mBanner);
        }
    }

    static public native void nativeShouldDisplayAd();

    @Override
    public boolean shouldDisplayAd(String pSpace, FlurryAdType pType) {
        // AD_AVAILABLE is set true only in spaceDidReceiveAd and setAdAvailable. It is cleared
        // here, on failure, on removal and when an ad opens.
        AD_AVAILABLE = false;
        // Native code is told first; returning true lets Flurry show the ad every time it asks.
        nativeShouldDisplayAd();
        return true;
    }

    static public native void nativeSpaceDidRecieveAd();

    @Override
    public void spaceDidReceiveAd(String pSpace) {
        nativeSpaceDidRecieveAd();
        // Marks an ad as ready for isAdAvailable.
        AD_AVAILABLE = true;
    }

    static public native void nativeSpaceDidFailToRecieveAd();

    @Override
    public void spaceDidFailToReceiveAd(String pSpace) {
        nativeSpaceDidFailToRecieveAd();
        AD_AVAILABLE = false;
    }

    static public native void nativeOnAdClosed();

    @Override
    public void onAdClosed(String pSpace) {
        nativeOnAdClosed();

        if (mBanner == null && MAIN_INSTANCE != null) {
            mBanner = new FrameLayout(MAIN_INSTANCE);
        }

        if (MAIN_INSTANCE != null) {
            // The closed ad is removed from the shared layout before the native reward callback
            // runs.
            FlurryAds.removeAd(MAIN_INSTANCE, pSpace, mBanner);
        }

        nativeGetFreeCoinRewardsOnAdClosed();
    }

    static public native void nativeOnAdOpened();

    @Override
    public void onAdOpened(String pSpace) {
        AD_AVAILABLE = false;
        nativeOnAdOpened();
    }

    @Override
    public void onApplicationExit(String pSpace) {}

    @Override
    public void onRendered(String pSpace) {}

    @Override
    public void onRenderFailed(String pSpace) {}

    @Override
    public void onAdClicked(String pSpace) {}

    static public native void nativeGetFreeCoinRewards(Boolean pVideoCompleted);

    static public native void nativeGetFreeCoinRewardsOnAdClosed();

    @Override
    public void onVideoCompleted(String pSpace) {
        // Passes true to native code for a finished video; onAdClosed uses a separate native
        // reward call.
        nativeGetFreeCoinRewards(true);
    }

    public static void setAdAvailable(Boolean pAvailable)
    {
        AD_AVAILABLE = pAvailable;
    }

    public static boolean isAdAvailable()
    {
        return AD_AVAILABLE;
    }

}

/*
 * Bridges the Flurry ads SDK and the game's native code. A lazily created singleton registers
 * itself as the FlurryAds listener. Static methods take an ad-space name and fetch, display or
 * remove full-screen ads in a FrameLayout built from the activity given to setContext. Each SDK
 * callback it handles is forwarded to a matching native method, while AD_AVAILABLE tracks whether
 * a fetched ad is waiting. The static ad methods read INSTANCE directly, so sharedManager must
 * have run first, and they skip the SDK call while no activity has been set.
 */
package uk.co.galvidor.KartFighter3;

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

    /**
     * Created on the first sharedManager call and then reused; the static methods read it
     * directly.
     */
    static KFAdManager INSTANCE = null;

    static KartFighter3 MAIN_INSTANCE = null;

    /**
     * Set true when a space receives an ad; cleared when a fetch fails, when the SDK asks to
     * display, and when an ad opens, is removed or closes.
     */
    static Boolean AD_AVAILABLE = false;

    /**
     * Container passed to every fetch, display and remove call; whichever method first needs it
     * creates it from MAIN_INSTANCE.
     */
    FrameLayout mBanner;

    KFAdManager ()
    {
        // Registering here means that creating the singleton is what routes SDK callbacks to this
        // object.
        FlurryAds.setAdListener(this);
    }

    public static KFAdManager sharedManager()
    {
        INSTANCE = (INSTANCE != null) ? INSTANCE : new KFAdManager();
        return INSTANCE;
    }

    public void setContext(KartFighter3 context)
    {
        MAIN_INSTANCE = context;
    }

    public static void preloadRequest(String pPlacement)
    {
    }

    public static boolean triggerGoodTimeToShowContent(String pPlacement)
    {
        return false;
    }

    public static void setUserCookies(String pUUID)
    {
        // The UUID is sent as the single cookie, under key uid, e.g. {uid=abc123}.
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", pUUID);
        FlurryAds.setUserCookies(map);
    }

    public static void prepareAppCircleContent(String pSpace)
    {
        // Fetches only when no ad is ready for the space, so repeated calls do not start extra
        // fetches.
        if (! FlurryAds.isAdReady(pSpace))
        {
            if (INSTANCE.mBanner == null)
            {
                if (MAIN_INSTANCE != null)
                {
                    INSTANCE.mBanner = new FrameLayout(MAIN_INSTANCE);
                }
            }

            if (INSTANCE.mBanner == null) Log.d(TAG, "KFAdManager::prepareAppCircleContent mBanner IS NULL");

            if (MAIN_INSTANCE != null)
            {
                if (INSTANCE.mBanner != null)
                {
                    FlurryAds.fetchAd(MAIN_INSTANCE, pSpace, INSTANCE.mBanner, FlurryAdSize.FULLSCREEN);
                }
            }
        }
    }

    public static void showAppCircleContent(String pSpace)
    {
        Log.d(TAG, "KFAdManager::showAppCircleContent");

        // When no ad is ready, this call only starts a fetch and shows nothing; display happens on
        // a later call once an ad is ready.
        if (! FlurryAds.isAdReady(pSpace))
        {
            if (INSTANCE.mBanner == null)
            {
                if (MAIN_INSTANCE != null)
                {
                    INSTANCE.mBanner = new FrameLayout(MAIN_INSTANCE);
                }
            }
            if (MAIN_INSTANCE != null)
            {
                Log.d(TAG, "KFAdManager::showAppCircleContent fetchAd");
                FlurryAds.fetchAd(MAIN_INSTANCE, pSpace, INSTANCE.mBanner, FlurryAdSize.FULLSCREEN);
            }
        }
        else
        {
            if (INSTANCE.mBanner == null)
            {
                if (MAIN_INSTANCE != null)
                {
                    INSTANCE.mBanner = new FrameLayout(MAIN_INSTANCE);
                }
            }
            if (MAIN_INSTANCE != null)
            {
                Log.d(TAG, "KFAdManager::showAppCircleContent displayAd()");
                FlurryAds.displayAd(MAIN_INSTANCE, pSpace, INSTANCE.mBanner);
            }
        }
    }

    public static void removeAppCircleContent(String pSpace)
    {

        if (INSTANCE.mBanner == null)
        {
            if (MAIN_INSTANCE != null)
            {
                INSTANCE.mBanner = new FrameLayout(MAIN_INSTANCE);
            }
        }

        if (MAIN_INSTANCE != null)
        {
            // Cleared before removal so that isAdAvailable reports false once the content is taken
            // down.
            AD_AVAILABLE = false;
            FlurryAds.removeAd(MAIN_INSTANCE, pSpace, INSTANCE.mBanner);
        }
    }

    @Override
    public void onAdClicked(String adSpace) {

    }

    @Override
    public void onAdClosed(String adSpace) {
        // The native close hook runs first, then the ad is removed, and the close-time reward hook
        // runs last.
        nativeOnAdClosed();

        if (mBanner == null)
        {
            if (MAIN_INSTANCE != null)
            {
                mBanner = new FrameLayout(MAIN_INSTANCE);
            }
        }

        if (MAIN_INSTANCE != null)
        {
            FlurryAds.removeAd(MAIN_INSTANCE, adSpace, mBanner);
            AD_AVAILABLE = false;
        }

        nativeGetFreeCoinRewardsOnAdClosed();
        return;
    }

    @Override
    public void onAdOpened(String adSpace) {
        AD_AVAILABLE = false;
        nativeOnAdOpened();
        return;
    }

    @Override
    public void onApplicationExit(String adSpace) {

    }

    @Override
    public void onRendered(String adSpace) {

    }

    @Override
    public void onRenderFailed(String adSpace) {

    }

    /**
     * A completed video fires both the rewarded-coin hook, with true, and the free-credit hook.
     */
    @Override
    public void onVideoCompleted(String adSpace) {
        // give watchers some free coins.

        nativeGetFreeCoinRewards(true);

        nativeAddFreeCredits();
    }

    @Override
    public boolean shouldDisplayAd(String adSpace, FlurryAdType adType) {
        // Always allows the SDK to show the ad; the flag is cleared because the waiting ad is
        // being used.
        AD_AVAILABLE = false;
        nativeShouldDisplayAd();
        return true;
    }


    @Override
    public void spaceDidFailToReceiveAd(String adSpace) {
        nativeSpaceDidFailToRecieveAd();
        AD_AVAILABLE = false;
        return;
    }

    @Override
    public void spaceDidReceiveAd(String adSpace) {
        nativeSpaceDidRecieveAd();
        AD_AVAILABLE = true;
        return;
    }

    public static void setAdAvailable(Boolean pAvailable)
    {
        AD_AVAILABLE = pAvailable;
    }

    /**
     * Unboxes the static Boolean, which starts as false.
     */
    public static boolean isAdAvailable()
    {
        return AD_AVAILABLE;
    }


    /**
     * These are bound by JNI to the native library loaded in KartFighter3's static block; the
     * names must match its exported symbols.
     */
    public static native boolean nativeCanShowAd();

    public static native void nativeAddFreeCredits();
    public static native void nativeShouldDisplayAd();

    public static native void nativeOnAdClosed();
    public static native void nativeOnAdOpened();
    public static native void nativeSpaceDidRecieveAd();
    public static native void nativeSpaceDidFailToRecieveAd();
    public static native void nativeGetFreeCoinRewards(Boolean rewarded);
    public static native void nativeGetFreeCoinRewardsOnAdClosed();
}

// Stand-in for Chartboost's ad SDK, whose server can't be reached here: it logs what it is asked under its own tag,
// and an interstitial that is shown stays on screen until back closes it.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost {
    private static final String TAG = "Chartboost";

    private static boolean sInterstitialShown = false;

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        Log.i(TAG, "startWithAppId " + appId);
    }

    public static void setShouldRequestInterstitialsInFirstSession(boolean shouldRequest) {
        Log.i(TAG, "setShouldRequestInterstitialsInFirstSession " + shouldRequest);
    }

    public static void onCreate(Activity activity) {
        Log.i(TAG, "onCreate");
    }

    public static void onStart(Activity activity) {
        Log.i(TAG, "onStart");
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public static void onStop(Activity activity) {
        Log.i(TAG, "onStop");
    }

    public static void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
    }

    public static void cacheInterstitial(String location) {
        Log.i(TAG, "cacheInterstitial " + location);
    }

    public static void showInterstitial(String location) {
        Log.i(TAG, "showInterstitial " + location);
        sInterstitialShown = true;
    }

    /** Closes the interstitial on screen, if there is one; true when it did. */
    public static boolean onBackPressed() {
        boolean closed = sInterstitialShown;
        sInterstitialShown = false;
        Log.i(TAG, "onBackPressed " + closed);
        return closed;
    }
}

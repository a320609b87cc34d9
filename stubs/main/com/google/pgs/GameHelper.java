// Stand-in for the game-services sign-in helper; Google's sign-in is not rebuilt. The sign-in screen's answer decides
// whether the player is signed in, and a player who signed in before is reconnected on the next start.
package com.google.pgs;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Signs the player in when the sign-in screen answers RESULT_OK, saves the answer and replays it
 * to the listener on each onStart, so setup must come first; unlike Google's helper, clientsToUse
 * is ignored and no server is contacted.
 */
public class GameHelper {
    public static final int CLIENT_GAMES = 1;

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    static final int RC_SIGN_IN = 9001;

    private static final String TAG = "GameHelper";
    private static final String KEY_SIGNED_IN = "signedIn";

    private final GoogleApiClient mClient = new GoogleApiClient();
    private Activity mActivity;
    private GameHelperListener mListener;
    private boolean mDebugLog = false;

    public GameHelper(Activity activity, int clientsToUse) {
        mActivity = activity;
    }

    public void enableDebugLog(boolean enabled) {
        mDebugLog = enabled;
    }

    public void setup(GameHelperListener listener) {
        mListener = listener;
    }

    public void onStart(Activity activity) {
        mActivity = activity;
        signedIn(prefs().getBoolean(KEY_SIGNED_IN, false));
    }

    public void onStop() {
        mClient.disconnect();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_SIGN_IN)
            return;
        boolean ok = resultCode == Activity.RESULT_OK;
        prefs().edit().putBoolean(KEY_SIGNED_IN, ok).apply();
        signedIn(ok);
    }

    public boolean isSignedIn() {
        return mClient.isConnected();
    }

    public GoogleApiClient getApiClient() {
        return mClient;
    }

    public void beginUserInitiatedSignIn() {
        mActivity.startActivityForResult(new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN"), RC_SIGN_IN);
    }

    private void signedIn(boolean ok) {
        if (mDebugLog)
            Log.d(TAG, ok ? "signed in" : "not signed in");
        if (ok) {
            mClient.connect();
            mListener.onSignInSucceeded();
        } else {
            mClient.disconnect();
            mListener.onSignInFailed();
        }
    }

    private SharedPreferences prefs() {
        return mActivity.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
    }
}

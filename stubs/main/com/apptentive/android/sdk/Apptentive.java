// Stand-in for Apptentive's feedback SDK, whose server can't be reached here: it logs what it is asked under its own tag.
package com.apptentive.android.sdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class Apptentive {
    private static final String TAG = "Apptentive";

    public static void register(Application application, String apiKey) {
        Log.i(TAG, "register " + apiKey);
    }

    public static boolean engage(Context context, String event) {
        return engage(context, event, null);
    }

    public static boolean engage(Context context, String event, Map<String, Object> customData) {
        Log.i(TAG, "engage " + event + (customData == null ? "" : " " + customData));
        // This always returns false; Apptentive returns true when an interaction is shown.
        return false;
    }
}

// Stand-in for Facebook's SDK, whose server can't be reached here: it logs what it is asked under the tag Facebook.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
        Log.i("Facebook", "sdkInitialize");
    }
}

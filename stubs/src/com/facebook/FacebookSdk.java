// Stand-in for the Facebook SDK (com.facebook.FacebookSdk), which no registry here serves
// in a form that fits this app: it reaches no network, it only logs and remembers that it was initialized.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {
    private static final String TAG = "Facebook";

    /** True once sdkInitialize has been called. */
    private static boolean initialized = false;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void sdkInitialize(Context context) {
        Log.i(TAG, "sdkInitialize " + context.getPackageName());
        initialized = true;
    }
}

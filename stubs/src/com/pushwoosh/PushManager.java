// Stand-in for the Pushwoosh SDK's PushManager, which no registry here serves:
// the device is never registered for push, so it has no token.
package com.pushwoosh;

import android.content.Context;
import android.util.Log;

public class PushManager {
    private static final String TAG = "Pushwoosh";

    /** Always null: nothing registers the device for push. */
    public static String getPushToken(Context context) {
        Log.i(TAG, "getPushToken: not registered");
        return null;
    }
}

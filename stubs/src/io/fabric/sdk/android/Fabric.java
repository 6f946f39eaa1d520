// Stand-in for the Fabric SDK (io.fabric.sdk.android), which no registry here serves:
// it starts no kit and reaches no network, it only logs the kits it was given.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static final String TAG = "Fabric";

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i(TAG, "with " + kit.getClass().getName());
        }
        return new Fabric();
    }
}

// Stand-in for Google Analytics' Logger, which no registry here serves in a form that fits this app:
// it only logs the level it was given.
package com.google.android.gms.analytics;

import android.util.Log;

public class Logger {
    Logger() {
    }

    public void setLogLevel(int level) {
        Log.i(GoogleAnalytics.TAG, "setLogLevel " + level);
    }
}

// Stand-in for Google Analytics (com.google.android.gms.analytics.GoogleAnalytics), which no registry
// here serves in a form that fits this app: it reaches no network, it only logs what it was given.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
    static final String TAG = "GoogleAnalytics";

    private static GoogleAnalytics instance;

    private Logger logger = new Logger();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void reportActivityStart(Activity activity) {
        Log.i(TAG, "reportActivityStart " + activity.getClass().getName());
    }

    public void reportActivityStop(Activity activity) {
        Log.i(TAG, "reportActivityStop " + activity.getClass().getName());
    }

    public Logger getLogger() {
        return logger;
    }

    /** The tracker configured by the given xml resource (the resource itself is not read). */
    public Tracker newTracker(int configResId) {
        Log.i(TAG, "newTracker " + configResId);
        return new Tracker();
    }
}

// Stand-in for the Facebook SDK's AppEventsLogger, which no registry here serves
// in a form that fits this app: it sends no event anywhere, it only logs what it was given.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    private static final String TAG = "Facebook";

    private String appId;

    private AppEventsLogger(String appId) {
        this.appId = appId;
    }

    public static void activateApp(Context context, String appId) {
        Log.i(TAG, "activateApp " + appId + " " + context.getClass().getName());
    }

    public static AppEventsLogger newLogger(Context context, String appId) {
        return new AppEventsLogger(appId);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, "logEvent " + appId + " " + eventName + " " + parameters);
    }
}

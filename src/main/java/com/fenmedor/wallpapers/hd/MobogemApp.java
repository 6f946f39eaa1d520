/*
 * Application entry point that starts crash reporting and analytics libraries once per process. It
 * turns system connectivity changes into an app-level internet_status broadcast and builds
 * analytics trackers on request.
 */
package com.fenmedor.wallpapers.hd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

public class MobogemApp extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }

        FlurryAgent.init(this, getString(R.string.flurry_analytics));

        // When connectivity comes back, lists waiting on "internet_status" retry their load.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only a connected active network sends the CONNECT command; losing the network
                // sends nothing.
                NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (info != null && info.isConnected())
                    context.sendBroadcast(new Intent("internet_status").putExtra("command", "CONNECT"));
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Each call builds a new tracker from the XML config with advertising id collection on.
     * synchronized only serialises callers; nothing is cached between calls.
     */
    synchronized public Tracker getTracker() {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        analytics.getLogger().setLogLevel(0);
        Tracker tracker = analytics.newTracker(R.xml.google_analystics);
        tracker.enableAdvertisingIdCollection(true);
        return tracker;
    }
}

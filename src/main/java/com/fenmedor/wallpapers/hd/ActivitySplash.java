/*
 * Shows a splash screen that decides where the app opens. It parses an optional view-intent link
 * into either a wallpaper id or a start tab, then either fetches that single wallpaper in the
 * background or waits on an interstitial ad before starting the wallpaper list. A 3-second
 * fallback timer, the ad listener callbacks and the link fetch coordinate through the adsShow and
 * openCustom flags, so only one of them starts the next screen in the normal cases. Lifecycle
 * hooks report sessions to analytics libraries only when the analytics boolean resource is true.
 */
package com.fenmedor.wallpapers.hd;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.fenmedor.wallpapers.hd.activity.ActivityWallpaper;
import com.fenmedor.wallpapers.hd.activity.ActivityWallpaperView;
import com.fenmedor.wallpapers.hd.classes.str_wallpaper;
import com.fenmedor.wallpapers.hd.function.ApiServer;

import java.util.ArrayList;
import java.util.List;

public class ActivitySplash extends AppCompatActivity {
    /**
     * Created in onCreate and released and nulled in onDestroy.
     */
    private MoPubInterstitial mInterstitial;
    private Handler handler = new Handler();
    /**
     * Set once the ad has either loaded or failed. The 3-second fallback checks it so the list is
     * not started twice; a loaded ad instead defers the launch until it is dismissed.
     */
    private boolean adsShow;
    /**
     * True only after a wallpaper- link's id has parsed. launchApp then does nothing, and the
     * fetch result decides what opens.
     */
    private boolean openCustom = false;
    /**
     * Start tab handed to the list: 0 tags, 1 featured (the default), 2 popular, 3 recent, chosen
     * by the link's prefix.
     */
    private int wallpaperTab = 1;
    /**
     * Delay for launchApp in milliseconds. Every caller shown sets it to 0 first, so those
     * launches post with no delay.
     */
    private int timePost = 100;

    @Override
    @SuppressLint("InlinedApi")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The translucent status flag exists only from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        try {
            String action = getIntent().getAction();
            String data = getIntent().getDataString();

            if (Intent.ACTION_VIEW.equals(action) && data != null) {
                if (data.indexOf("fenmedor-wallpapers-whd://") == 0) {
                    data = data.substring(data.lastIndexOf("/") + 1);
                } else {
                    // Data with no colon makes index 1 out of range; the catch below absorbs it
                    // and the default tab stands.
                    data = data.split(":")[1];
                }
                Log.i("link", data);
                if (data.indexOf("wallpaper-") == 0) {
                    // Parsed before openCustom is set, so a non-numeric id throws into the catch
                    // and the normal ad-and-list flow still runs.
                    long id = Long.parseLong(data.substring("wallpaper-".length()));
                    Log.i("id", "" + id);
                    openCustom = true;
                    getWallpaperById(id);
                }
                if (data.indexOf("wallpapers-tags") == 0) {
                    wallpaperTab = 0;
                }
                if (data.indexOf("wallpapers-featured") == 0) {
                    wallpaperTab = 1;
                }
                if (data.indexOf("wallpapers-popular") == 0) {
                    wallpaperTab = 2;
                }
                if (data.indexOf("wallpapers-recent") == 0) {
                    wallpaperTab = 3;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The fallback launches the list after 3 s unless an ad has loaded or failed by then. If
        // an ad loads later, the activity is already finishing and the listener skips showing it.
        if (!openCustom) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing() && !adsShow) {
                        timePost = 0;
                        launchApp();
                    }
                }
            }, 3000);
        }
        onNewIntent(getIntent());
        getPromoMessage();

        // The ad loads even for a wallpaper link; its failure or dismissal then reaches launchApp,
        // which returns at once.
        mInterstitial = new MoPubInterstitial(this, getString(R.string.mopub_interstitial_run));
        mInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                // The flag is set before the finishing check so the fallback timer stands down;
                // the launch then waits for onInterstitialDismissed.
                adsShow = true;
                if (!isFinishing()) {
                    interstitial.show();
                    if (getResources().getBoolean(R.bool.analytics)) {
                        AppEventsLogger logger = AppEventsLogger.newLogger(ActivitySplash.this, getString(R.string.facebook_app_id));
                        Bundle params = new Bundle();
                        params.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, "Interstitial loaded");
                        logger.logEvent("Ads", params);
                    }
                }
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode ErrorCode) {
                if (getResources().getBoolean(R.bool.analytics)) {
                    AppEventsLogger logger = AppEventsLogger.newLogger(ActivitySplash.this, getString(R.string.facebook_app_id));
                    Bundle params = new Bundle();
                    params.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, "Interstitial failed");
                    logger.logEvent("Ads", params);
                }
                // Marking adsShow here stops the fallback timer from launching again if it has not
                // fired yet.
                adsShow = true;
                timePost = 0;
                launchApp();
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
                if (getResources().getBoolean(R.bool.analytics)) {
                    AppEventsLogger logger = AppEventsLogger.newLogger(ActivitySplash.this, getString(R.string.facebook_app_id));
                    Bundle params = new Bundle();
                    params.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, "Interstitial shown");
                    logger.logEvent("Ads", params);
                }
            }


            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
                if (getResources().getBoolean(R.bool.analytics)) {
                    AppEventsLogger logger = AppEventsLogger.newLogger(ActivitySplash.this, getString(R.string.facebook_app_id));
                    Bundle params = new Bundle();
                    params.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, "Interstitial clicked");
                    logger.logEvent("Ads", params);
                }
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                if (getResources().getBoolean(R.bool.analytics)) {
                    AppEventsLogger logger = AppEventsLogger.newLogger(ActivitySplash.this, getString(R.string.facebook_app_id));
                    Bundle params = new Bundle();
                    params.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, "Interstitial dismissed");
                    logger.logEvent("Ads", params);
                }
                // The list starts only after the user closes the ad.
                timePost = 0;
                launchApp();
            }
        });
        mInterstitial.load();
    }

    /**
     * Posts, after timePost ms, a start of the wallpaper list with the chosen tab under the extra
     * key tab_posotion, then finishes the splash so Back does not return to it.
     */
    private void launchApp() {
        // a wallpaper link opens its screens itself once the wallpaper has arrived
        if (openCustom) return;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(getApplicationContext(), ActivityWallpaper.class)
                        .putExtra("tab_posotion", wallpaperTab));
                finish();
            }
        }, timePost);
    }

    @Override
    protected void onResume() {
        if (getResources().getBoolean(R.bool.analytics)) {
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(getApplicationContext());
            }
            AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        // The session started here pairs with the end calls in onStop.
        if (getResources().getBoolean(R.bool.analytics)) {
            GoogleAnalytics.getInstance(getBaseContext()).reportActivityStart(this);
            FlurryAgent.onStartSession(this.getApplicationContext(), getString(R.string.flurry_analytics));
            FlurryAgent.onPageView();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (getResources().getBoolean(R.bool.analytics)) {
            GoogleAnalytics.getInstance(getBaseContext()).reportActivityStop(this);
            FlurryAgent.onEndSession(this.getApplicationContext());
        }
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resetting the field keeps a later call from destroying the same ad twice.
        if (mInterstitial != null) {
            mInterstitial.destroy();
            mInterstitial = null;
        }
    }

    /**
     * Fetches one wallpaper off the main thread; an exception yields null. On completion it opens
     * the wallpaper list and, when a wallpaper came back, stacks a viewer on top showing a
     * one-item list at position 0. A failed fetch opens only the list, without the link's tab.
     */
    @SuppressLint("NewApi")
    private void getWallpaperById(final long wallpaper_id) {
        AsyncTask<Void, Void, str_wallpaper> task = new AsyncTask<Void, Void, str_wallpaper>() {
            @Override
            protected str_wallpaper doInBackground(Void... params) {
                str_wallpaper wallpaper = null;
                try {
                    ApiServer server = new ApiServer();
                    wallpaper = server.getWallpaperByID(wallpaper_id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return wallpaper;
            }

            @Override
            protected void onPostExecute(str_wallpaper result) {
                super.onPostExecute(result);
                // If the splash is already closing, nothing is opened.
                if (!isFinishing()) {
                    startActivity(new Intent(getApplicationContext(), ActivityWallpaper.class));
                    finish();
                    if (result != null) {
                        List<str_wallpaper> list = new ArrayList<>();
                        list.add(result);
                        // The list reaches the viewer through this static field; only the position
                        // travels in the intent.
                        ActivityWallpaperView.mList = list;
                        Intent intent = new Intent(getApplicationContext(), ActivityWallpaperView.class);
                        intent.putExtra("position", 0);
                        startActivity(intent);
                    }
                }
            }

        };
        // The thread-pool executor runs this task alongside other AsyncTasks instead of queuing
        // behind them, which is the default from Honeycomb on. Older versions offer only execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }

    }

    /**
     * Sends the server message request on a plain thread with no result handling; failures are
     * only printed.
     */
    private void getPromoMessage() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    ApiServer server = new ApiServer();
                    server.getMessage(getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }
}

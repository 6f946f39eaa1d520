// Stand-in for the MoPub SDK's MoPubInterstitial, which no registry here serves:
// no ad is ever served; load() answers onInterstitialFailed with NO_FILL on the main thread.
// It reaches no network and only logs what it was given.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MoPubInterstitial {
    private static final String TAG = "MoPub";

    private String adUnitId;
    private InterstitialAdListener listener;
    private boolean destroyed = false;

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Posts onInterstitialFailed(this, NO_FILL) to the main looper: there is never an ad. */
    public void load() {
        Log.i(TAG, "interstitial load " + adUnitId + ": no ad served");
        if (listener == null || destroyed) {
            return;
        }
        final InterstitialAdListener target = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NO_FILL);
            }
        });
    }

    public boolean isReady() {
        return false;
    }

    public void show() {
        Log.i(TAG, "interstitial show " + adUnitId + ": nothing to show");
    }

    public void destroy() {
        Log.i(TAG, "interstitial destroy " + adUnitId);
        destroyed = true;
    }
}

// Stand-in for the MoPub SDK's banner view, which no registry here serves:
// an empty FrameLayout that shows no ad, reaches no network and only logs what it was given.
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
    private static final String TAG = "MoPub";

    private String adUnitId;

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd() {
        Log.i(TAG, "banner loadAd " + adUnitId + ": no ad served");
    }

    public void destroy() {
        Log.i(TAG, "banner destroy " + adUnitId);
    }
}

// Stand-in for GestureImageView (com.polites.android), which no registry here serves:
// an ImageView that shows the picture whole inside the view and, on each setCenterZoom call,
// switches between that and filling the view, centred.
package com.polites.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GestureImageView extends ImageView {

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** Each call switches between fitting the picture whole (FIT_CENTER) and filling the view (CENTER_CROP). */
    public void setCenterZoom(boolean centerZoom) {
        setScaleType(getScaleType() == ScaleType.FIT_CENTER ? ScaleType.CENTER_CROP : ScaleType.FIT_CENTER);
    }
}

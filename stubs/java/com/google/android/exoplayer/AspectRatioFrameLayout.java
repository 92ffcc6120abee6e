// Stand-in for the ExoPlayer 1 engine's AspectRatioFrameLayout (not served by any registry),
// written from this project's callers: a FrameLayout, usable in layouts, that keeps the video's
// aspect ratio it is given.
package com.google.android.exoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AspectRatioFrameLayout extends FrameLayout {
    float aspectRatio;

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The ratio is only stored; onMeasure is not overridden, so it never changes the layout's
     * size.
     */
    public void setAspectRatio(float aspectRatio) {
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }
}

// Stand-in for the ExoPlayer 1 engine's subtitle view (not served by any registry), written from
// this project's callers: a view, usable in layouts, that keeps the cues, style and font scale it
// is given. It draws nothing (the stand-in engine decodes no subtitles).
package com.google.android.exoplayer.text;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class SubtitleLayout extends View {
    List<Cue> cues;
    CaptionStyleCompat style;
    float fontScale = 1;

    public SubtitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCues(List<Cue> cues) {
        this.cues = cues;
        // onDraw is not overridden, so invalidate redraws only the background.
        invalidate();
    }

    public void setStyle(CaptionStyleCompat style) {
        this.style = style;
        invalidate();
    }

    public void setFontScale(float fontScale) {
        this.fontScale = fontScale;
        invalidate();
    }
}

// Stand-in for the ExoPlayer 1 engine's caption style (not served by any registry), written from
// this project's callers. It keeps no colours: the stand-in SubtitleLayout draws nothing.
package com.google.android.exoplayer.text;

import android.view.accessibility.CaptioningManager;

public final class CaptionStyleCompat {
    public static final CaptionStyleCompat DEFAULT = new CaptionStyleCompat();

    private CaptionStyleCompat() {
    }

    public static CaptionStyleCompat createFromCaptionStyle(
            CaptioningManager.CaptionStyle captionStyle) {
        // Ignores the system style; every instance is alike.
        return new CaptionStyleCompat();
    }
}

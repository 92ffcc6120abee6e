// Stand-in for the ExoPlayer 1 engine's track renderer base (not served by any registry), written
// from this project's callers. Renderers decode nothing; the stand-in engine hands them its
// messages and tells them when the medium is prepared.
package com.google.android.exoplayer;

/**
 * Declares no abstract methods, unlike ExoPlayer's TrackRenderer.
 */
public abstract class TrackRenderer {

    protected void onPrepared() {
    }

    protected void handleMessage(int messageType, Object message) {
    }
}

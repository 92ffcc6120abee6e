// Stand-in for the ExoPlayer 1 engine's AudioCapabilities (not served by any registry), written
// from this project's callers, which only pass it on (as null).
package com.google.android.exoplayer.audio;

/**
 * Has no members.
 */
public final class AudioCapabilities {
}

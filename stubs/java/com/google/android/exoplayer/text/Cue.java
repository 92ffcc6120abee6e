// Stand-in for the ExoPlayer 1 engine's subtitle cue (not served by any registry), written from
// this project's callers, which only pass cues on. The stand-in engine decodes no subtitles.
package com.google.android.exoplayer.text;

/**
 * Carries no text.
 */
public class Cue {
}

// Stand-in for the ExoPlayer 1 engine's ID3 PRIV (private) frame (not served by any
// registry), written from this project's callers, which read these fields. The stand-in
// engine reports no metadata.
package com.google.android.exoplayer.metadata;

/**
 * Lacks ExoPlayer's private data bytes.
 */
public final class PrivMetadata {
    public String owner;
}

// Stand-in for the ExoPlayer 1 engine's buffer allocator (not served by any registry), written
// from this project's callers. It allocates nothing.
package com.google.android.exoplayer.upstream;

public final class DefaultAllocator {

    /**
     * The size is ignored.
     */
    public DefaultAllocator(int individualAllocationSize) {
    }
}

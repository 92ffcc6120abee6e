// Stand-in for the ExoPlayer 1 engine's extractor sample source (not served by any registry),
// written from this project's callers. It reads nothing.
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

public final class ExtractorSampleSource {

    /**
     * All arguments are ignored; no extractors are taken.
     */
    public ExtractorSampleSource(Uri uri, DefaultUriDataSource dataSource,
            DefaultAllocator allocator, int requestedBufferSize) {
    }
}

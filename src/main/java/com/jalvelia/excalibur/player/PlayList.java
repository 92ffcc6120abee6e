/*
 * Tracks what is being played from one movie: the preferred source, the episode index, an optional
 * fallback source, and the current episode wrapper. The constructor builds currentEpisode from the
 * preferred source. getCurrentSource prefers the fallback whenever it is set. hasNext and hasPrev
 * compare the index with the movie-wide bounds, not with any one source.
 */
package com.jalvelia.excalibur.player;

import android.content.Context;

import com.jalvelia.excalibur.data.Episode;
import com.jalvelia.excalibur.data.Movie;
import com.jalvelia.excalibur.data.Source;

/**
 * The episode being played from one source of a movie. sourceIndex is the preferred source;
 * fallbackSourceIndex (-1: none) is the source the current episode came from when the preferred one
 * lacks it. Next and previous are bounded by the movie's first and last episode over all sources.
 */
public class PlayList {
    final Context context;
    public final Movie movie;
    public int sourceIndex;
    public int episodeIndex;
    public int fallbackSourceIndex = -1;
    public Episode2 currentEpisode;

    public PlayList(Context context, Movie movie, int sourceIndex, int episodeIndex) {
        this.context = context;
        this.movie = movie;
        this.sourceIndex = sourceIndex;
        this.episodeIndex = episodeIndex;
        // Null when the preferred source lacks the episode.
        this.currentEpisode = getEpisode(sourceIndex);
    }

    /** Episode episodeIndex of that source, or null when the source lacks it. */
    public Episode2 getEpisode(int sourceIndex) {
        // Uses the field episodeIndex; only the source comes from the parameter, which shadows the
        // field.
        Episode item = movie.getEpisode(sourceIndex, episodeIndex);
        return item != null ? new Episode2(context, item) : null;
    }

    public boolean hasNext() {
        // For example, with episodes 1 to 10 over all sources, index 10 has no next even if this
        // source stops at 8.
        return episodeIndex < movie.getLastEpisodeIndex();
    }

    public boolean hasPrev() {
        return episodeIndex > movie.getFirstEpisodeIndex();
    }

    public Source getCurrentSource() {
        // The fallback wins while it is set; -1 falls back to the preferred source.
        return movie.getSource(fallbackSourceIndex != -1 ? fallbackSourceIndex : sourceIndex);
    }
}

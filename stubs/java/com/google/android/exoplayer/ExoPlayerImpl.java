// Stand-in for the ExoPlayer 1 engine (not served by any registry), written from this project's
// callers. It decodes nothing: it keeps the engine's state, a position on the main looper's clock
// up to a fixed nominal duration, and tells its listeners of each change.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArraySet;

final class ExoPlayerImpl implements ExoPlayer {
    /** Every medium lasts this long here: 10 minutes. */
    private static final long DURATION_MS = 10 * 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<Listener>();
    private final int[] selectedTracks;
    private TrackRenderer[] renderers;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean prepared;
    /** The position at uptime positionAt; it moves on from there while playing and ready. */
    private long positionMs;
    private long positionAt;

    private final Runnable endOfMedia = new Runnable() {
        @Override
        public void run() {
            positionMs = DURATION_MS;
            positionAt = SystemClock.uptimeMillis();
            setState(STATE_ENDED);
        }
    };

    ExoPlayerImpl(int rendererCount) {
        selectedTracks = new int[rendererCount];
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /** Goes to preparing at once, then to buffering and ready on the main looper. */
    @Override
    public void prepare(TrackRenderer... renderers) {
        handler.removeCallbacksAndMessages(null);
        this.renderers = renderers;
        positionMs = 0;
        positionAt = SystemClock.uptimeMillis();
        setState(STATE_PREPARING);
        handler.post(new Runnable() {
            @Override
            public void run() {
                prepared = true;
                for (TrackRenderer renderer : ExoPlayerImpl.this.renderers) {
                    if (renderer != null) {
                        renderer.onPrepared();
                    }
                }
                setState(STATE_BUFFERING);
                postReady();
            }
        });
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            holdPosition();
            this.playWhenReady = playWhenReady;
            scheduleEnd();
            notifyListeners();
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    /** A seek while ready (or ended) buffers again before it is ready. */
    @Override
    public void seekTo(long positionMs) {
        holdPosition();
        this.positionMs = Math.max(0, Math.min(positionMs, DURATION_MS));
        if (state == STATE_READY || state == STATE_ENDED) {
            handler.removeCallbacks(endOfMedia);
            setState(STATE_BUFFERING);
            postReady();
        }
    }

    @Override
    public long getCurrentPosition() {
        if (state == STATE_READY && playWhenReady) {
            return Math.min(positionMs + SystemClock.uptimeMillis() - positionAt, DURATION_MS);
        }
        return positionMs;
    }

    @Override
    public long getDuration() {
        return prepared ? DURATION_MS : UNKNOWN_TIME;
    }

    @Override
    public int getBufferedPercentage() {
        // Reports full buffering as soon as the medium is prepared, though nothing is loaded.
        return prepared ? 100 : 0;
    }

    @Override
    public void setSelectedTrack(int rendererIndex, int trackIndex) {
        // The selection is stored and changes nothing.
        selectedTracks[rendererIndex] = trackIndex;
    }

    /** Delivers the message to the renderer on the main looper. */
    @Override
    public void sendMessage(final TrackRenderer target, final int messageType, final Object message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // ExoPlayer runs such messages on its playback thread; here the main looper runs
                // them in order with the state changes.
                target.handleMessage(messageType, message);
            }
        });
    }

    /** Delivers the message to the renderer before it returns. */
    @Override
    public void blockingSendMessage(TrackRenderer target, int messageType, Object message) {
        // Runs on the caller's thread; ExoPlayer hands the message to its playback thread and
        // waits for it.
        target.handleMessage(messageType, message);
    }

    @Override
    public void stop() {
        handler.removeCallbacksAndMessages(null);
        holdPosition();
        prepared = false;
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        renderers = null;
    }

    private void postReady() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                setState(STATE_READY);
            }
        });
    }

    private void holdPosition() {
        positionMs = getCurrentPosition();
        positionAt = SystemClock.uptimeMillis();
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endOfMedia);
        if (state == STATE_READY && playWhenReady) {
            handler.postDelayed(endOfMedia, DURATION_MS - positionMs);
        }
    }

    private void setState(int state) {
        if (this.state != state) {
            holdPosition();
            this.state = state;
            scheduleEnd();
            notifyListeners();
        }
    }

    private void notifyListeners() {
        for (Listener listener : listeners) {
            // Only state changes are reported; onPlayerError is never called.
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}

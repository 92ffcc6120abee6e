// Stand-in for the ExoPlayer 1 engine (not served by any registry), written from this project's
// callers. It decodes nothing: it keeps the engine's state, a position on the main looper's clock
// up to a fixed nominal duration, and tells its listeners of each change.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArraySet;

public final class ExoPlayer {
    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;
    public static final long UNKNOWN_TIME = -1;

    /** Every medium lasts this long here: 10 minutes. */
    public static final long DURATION_MS = 10 * 60 * 1000;

    public interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(Exception error);
    }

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

    public ExoPlayer(int rendererCount) {
        selectedTracks = new int[rendererCount];
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /** Goes to preparing at once, then to buffering and ready on the main looper. */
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
                for (TrackRenderer renderer : ExoPlayer.this.renderers) {
                    if (renderer != null) {
                        renderer.onPrepared();
                    }
                }
                setState(STATE_BUFFERING);
                postReady();
            }
        });
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            holdPosition();
            this.playWhenReady = playWhenReady;
            scheduleEnd();
            notifyListeners();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    /** A seek while ready (or ended) buffers again before it is ready. */
    public void seekTo(long positionMs) {
        holdPosition();
        this.positionMs = Math.max(0, Math.min(positionMs, DURATION_MS));
        if (state == STATE_READY || state == STATE_ENDED) {
            handler.removeCallbacks(endOfMedia);
            setState(STATE_BUFFERING);
            postReady();
        }
    }

    public long getCurrentPosition() {
        if (state == STATE_READY && playWhenReady) {
            return Math.min(positionMs + SystemClock.uptimeMillis() - positionAt, DURATION_MS);
        }
        return positionMs;
    }

    public long getDuration() {
        return prepared ? DURATION_MS : UNKNOWN_TIME;
    }

    public int getBufferedPercentage() {
        return prepared ? 100 : 0;
    }

    public void setSelectedTrack(int rendererIndex, int trackIndex) {
        selectedTracks[rendererIndex] = trackIndex;
    }

    /** Delivers the message to the renderer on the main looper. */
    public void sendMessage(final TrackRenderer target, final int messageType, final Object message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.handleMessage(messageType, message);
            }
        });
    }

    /** Delivers the message to the renderer before it returns. */
    public void blockingSendMessage(TrackRenderer target, int messageType, Object message) {
        target.handleMessage(messageType, message);
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
        holdPosition();
        prepared = false;
        setState(STATE_IDLE);
    }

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
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}

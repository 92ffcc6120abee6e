/*
 * Hosts video playback: a frame that keeps the video's aspect ratio, a SurfaceView, a subtitle
 * layout and a shutter overlay, wired to a PlayerCore and exposed to a MediaController through the
 * MediaPlayerControl calls. A player exists only after preparePlayer ran with a URI set. Both
 * surfaceCreated and setVideoURI call it. It creates the PlayerCore on first use, starts renderer
 * building when needsPreparation is set and pushes the surface. surfaceDestroyed detaches the
 * surface and releases the player. Player callbacks toggle the shutter, forward to an outside
 * listener and, after an error, mark the player for a rebuild. Touch, key and trackball input
 * reaches the controller only while the player is not idle.
 */
package com.jalvelia.excalibur.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.accessibility.CaptioningManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.metadata.GeobMetadata;
import com.google.android.exoplayer.metadata.PrivMetadata;
import com.google.android.exoplayer.metadata.TxxxMetadata;
import com.google.android.exoplayer.text.CaptionStyleCompat;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.SubtitleLayout;
import com.google.android.exoplayer.util.Util;
import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.player.ExoRendererBuilder;
import com.jalvelia.excalibur.player.PlayerCore;
import com.jalvelia.excalibur.player.UriRendererBuilder;
import com.jalvelia.excalibur.ui2.ToastUtil;
import com.jalvelia.excalibur.ui2.Utils;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoView extends FrameLayout implements MediaController.MediaPlayerControl {
    private static final Logger LOG = LoggerFactory.getLogger(VideoView.class);
    // For user view
    private MediaController mediaController;
    /**
     * Its aspect ratio is set from each video size report.
     */
    private AspectRatioFrameLayout videoFrame;
    /**
     * Shown while preparing or buffering; hidden when idle, when ready, and as soon as a video
     * size is reported.
     */
    private RelativeLayout shutterContainer;
    private SurfaceView surfaceView;

    private Uri contentUri;
    /**
     * Read only when a new PlayerCore is created, so a change takes effect after the current
     * player has been released.
     */
    private int contentType;
    private Map<String, String> requestHeaders;

    private PlayerCore.PlayerCoreListener playerCoreListener;
    private PlayerCore.InfoListener infoListener;
    /**
     * Types 0 and 1 return null, 2 gives a URI builder that receives audioCapabilities, 3 the
     * other builder, and any other value throws when the player is created.
     */
    private PlayerCore.RendererBuilder getRendererBuilder() {
        String userAgent = Util.getUserAgent(context, Utils.getAppName(context));
        switch (contentType) {
        case 0:
        case 1:   return null;
        case 2:       return new UriRendererBuilder(context, userAgent, contentUri.toString(), audioCapabilities);
        case 3:      return new ExoRendererBuilder(context, userAgent, contentUri);

        default:  throw new IllegalStateException("Unsupported type: " + contentType);
        }
    }

    private Context context;
    /**
     * Null until a URI and a surface have led to preparePlayer, and again after releasePlayer.
     */
    private PlayerCore player = null;
    private SurfaceHolder surfaceHolder = null;
    /**
     * Set when a PlayerCore is created or after a player error; preparePlayer clears it once
     * renderer building has started.
     */
    private boolean needsPreparation;

    /**
     * One manager shared by every instance, and installed as the process-wide default handler;
     * ACCEPT_ORIGINAL_SERVER takes cookies only from the host that sets them.
     */
    private static final CookieManager cookieManager = new CookieManager();
    static {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    PlayerCore.PlayerCoreListener internalPlayerListener = new PlayerCore.PlayerCoreListener() {

        @Override
        public final void onStateChanged(boolean playWhenReady, int playbackState) {
            // Preparing and buffering show the shutter over the video; idle and ready hide it.
            switch(playbackState) {
            case ExoPlayer.STATE_IDLE:
                shutterContainer.setVisibility(View.GONE);
                break;
            case ExoPlayer.STATE_PREPARING:
                shutterContainer.setVisibility(View.VISIBLE);
                break;
            case ExoPlayer.STATE_BUFFERING:
                shutterContainer.setVisibility(View.VISIBLE);
                break;
            case ExoPlayer.STATE_READY:
                shutterContainer.setVisibility(View.GONE);
                break;
            }
            // The outside listener is called after the shutter is updated, for every state.
            if (playerCoreListener != null)
                playerCoreListener.onStateChanged(playWhenReady, playbackState);
        }

        @Override
        public final void onPlayerError(Exception e) {
            if (mediaController != null) mediaController.hide();
            if (playerCoreListener != null) playerCoreListener.onPlayerError(e);
            // After an error, the next preparePlayer call rebuilds the renderers on the same
            // PlayerCore instead of creating a new one.
            needsPreparation = true;
        }

        @Override
        public final void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
            LOG.info("onVideoSizeChanged. width = {}, height = {}", width, height);

            // The shutter is also hidden here, because a known video size means a frame can be
            // shown even while buffering.
            shutterContainer.setVisibility(View.GONE);

            // The width is scaled by the pixel ratio before dividing: 1280x720 at 1.0 gives 1.78,
            // and 720x576 at 4/3 gives 960/576 = 1.67. A height of 0 gives 1 instead of dividing.
            float aspectRatio = height == 0 ? 1 : (width * pixelWidthHeightRatio) / height;
            videoFrame.setAspectRatio(aspectRatio);
        }

    };

    private PlayerCore.SubtitleListener subtitleListener = new PlayerCore.SubtitleListener() {
        @Override
        public final void onCues(List<Cue> cues) {
            subtitleLayout.setCues(cues);
        }
    };

    private PlayerCore.MetadataListener metadataListener = new PlayerCore.MetadataListener() {
        @Override
        public final void onMetadata(Map<String, Object> metadata) {
            // Metadata is only logged. Values under TXXX, PRIV and GEOB are cast to their metadata
            // types, and any other key is logged by name alone.
            for (Map.Entry<String, Object> entry : metadata.entrySet()) {
                if ("TXXX".equals(entry.getKey())) {
                    TxxxMetadata txxxMetadata = (TxxxMetadata) entry.getValue();
                    LOG.debug(String.format("ID3 TimedMetadata %s: description=%s, value=%s", "TXXX",
                            txxxMetadata.description, txxxMetadata.value));
                } else if ("PRIV".equals(entry.getKey())) {
                    PrivMetadata privMetadata = (PrivMetadata) entry.getValue();
                    LOG.debug(String.format("ID3 TimedMetadata %s: owner=%s", "PRIV",
                            privMetadata.owner));
                } else if ("GEOB".equals(entry.getKey())) {
                    GeobMetadata geobMetadata = (GeobMetadata) entry.getValue();
                    LOG.debug(String.format("ID3 TimedMetadata %s: mimeType=%s, filename=%s, description=%s",
                            "GEOB", geobMetadata.mimeType, geobMetadata.filename, geobMetadata.description));
                } else {
                    LOG.debug(String.format("ID3 TimedMetadata %s", entry.getKey()));
                }
            }
        }
    };

    private SubtitleLayout subtitleLayout;
    private AudioCapabilities audioCapabilities;

    private int surfaceWidth, surfaceHeight, videoWidth, videoHeight;
    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            LOG.info("surfaceChanged");
            // The callback keeps the new size and then forwards the change.
            surfaceWidth = width;
            surfaceHeight = height;
            if (surfaceListener != null)
                surfaceListener.surfaceChanged(holder, format, width, height);
        }

        @Override
        public final void surfaceCreated(SurfaceHolder holder) {
            LOG.info("surfaceCreated");
            surfaceHolder = holder;
            // Without a URI yet, preparePlayer returns at once, and setVideoURI prepares later.
            preparePlayer();
            if (surfaceListener != null)
                surfaceListener.surfaceCreated(holder);
        }

        @Override
        public final void surfaceDestroyed(SurfaceHolder holder) {
            LOG.info("surfaceDestroyed");
            surfaceHolder = null;
            if (mediaController != null) mediaController.hide();
            if (player != null) {
                // The player is told to drop the surface before it is released, while the surface
                // is being torn down.
                player.surface = null;
                player.pushSurface(true);
            }
            // The player is discarded entirely, so the next surfaceCreated builds a fresh
            // PlayerCore.
            releasePlayer();
            if (surfaceListener != null)
                surfaceListener.surfaceDestroyed(holder);
        }
    };
    private SurfaceHolder.Callback surfaceListener;

    public VideoView(Context context) {
        this(context,null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("deprecation")
    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs, defStyleAttr);

        LOG.debug("init video view.");
        // The frame layout is inflated straight into this view, so the lookups below find its
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.videoview_frame, this, true);
        // Kept for getRendererBuilder and the captioning lookups.
        this.context = getContext();
        shutterContainer = (RelativeLayout) findViewById(R.id.shutter_container);
        videoFrame = (AspectRatioFrameLayout) findViewById(R.id.video_frame);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        surfaceView.getHolder().addCallback(surfaceCallback);

        subtitleLayout = (SubtitleLayout) findViewById(R.id.subtitles);

        contentType = 2;

        // Set cookie handler for media types that support it.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

        // Configure subtitle view.
        CaptionStyleCompat captionStyle;
        float captionFontScale;
        // CaptioningManager only exists from API 19; older devices get the default caption style
        // at scale 1.
        if (Util.SDK_INT >= 19) {
            captionStyle = getUserCaptionStyleV19();
            captionFontScale = getUserCaptionFontScaleV19();
        } else {
            captionStyle = CaptionStyleCompat.DEFAULT;
            captionFontScale = 1;
        }
        subtitleLayout.setStyle(captionStyle);
        subtitleLayout.setFontScale(captionFontScale);

        videoWidth = videoHeight = 0;

        // Focus is taken so that key events reach onKeyDown.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        bringToFront();
    }

    private void preparePlayer() {

        LOG.debug("preparePlayer");
        // Called from both surfaceCreated and setVideoURI; it only proceeds once a URI is known.
        if (contentUri == null) {
            LOG.debug("mContentUri is null.");
            return;
        }

        if (player == null) {
            // The renderer builder is chosen from contentType at this moment.
            player = new PlayerCore(getRendererBuilder());
            player.listeners.add(internalPlayerListener);
            player.subtitleListener = subtitleListener;
            player.metadataListener = metadataListener;
            needsPreparation = true;
            player.infoListener = infoListener;
            // The controller is attached again for each new PlayerCore.
            attachMediaController();
        }
        if (needsPreparation) {
            // 3: renderers already built, stop the running playback first
            if (player.rendererBuildingState == 3) {
                player.exoPlayer.stop();
            }
            // A pending build is cancelled and the old format, renderer and track names are
            // cleared before a new build begins.
            player.rendererBuilder.cancel();
            player.videoFormat = null;
            player.videoRenderer = null;
            player.trackNames = null;
            // 2: renderers are being built
            player.rendererBuildingState = 2;
            player.maybeReportPlayerState();
            // The builder is handed the player to build into.
            player.rendererBuilder.buildRenderers(player);
            needsPreparation = false;
        }
        // The current surface is pushed on every call, even when nothing is rebuilt.
        player.surface = surfaceView.getHolder().getSurface();
        player.pushSurface(false);
    }

    /**
     * Cancels any build, resets the building state to 1, releases the underlying player and drops
     * the PlayerCore with its listeners.
     */
    private void releasePlayer() {
        LOG.debug("releasePlayer");
        if (player != null) {
            player.rendererBuilder.cancel();
            // 1: no renderers built
            player.rendererBuildingState = 1;
            player.surface = null;
            player.exoPlayer.release();
            player = null;
        }
    }

    @TargetApi(19)
    private float getUserCaptionFontScaleV19() {
        // Only reached behind the SDK 19 check in the constructor.
        CaptioningManager captioningManager =
                (CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE);
        return captioningManager.getFontScale();
    }

    @TargetApi(19)
    private CaptionStyleCompat getUserCaptionStyleV19() {
        CaptioningManager captioningManager =
                (CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE);
        return CaptionStyleCompat.createFromCaptionStyle(captioningManager.getUserStyle());
    }
    /**
     * 设置视频类型
     * 默认为mp4
     */
    public void setContentType(int type) {
        // Only used when a new PlayerCore is created.
        this.contentType = type;
    }

    /**
     * 设置视频地址
     */
    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    /**
     * 设置视频地址
     */
    public void setVideoURI(Uri uri) {
        this.contentUri = uri;
        this.requestHeaders = null;
        preparePlayer();
    }

    /**
     * The old controller is hidden before it is replaced.
     */
    public void setMediaController(MediaController controller) {
        if (mediaController != null) {
            mediaController.hide();
        }
        mediaController = controller;
        attachMediaController();
    }

    /**
     * With no controller set, this does nothing.
     */
    private void attachMediaController() {
        if (mediaController != null) {
            mediaController.setMediaPlayer(this);
            mediaController.setAnchorView(this);
        }
    }

    public void setOnPlayerCoreListener(PlayerCore.PlayerCoreListener listener) {
        playerCoreListener = listener;
    }

    public void setOnInfoListener(PlayerCore.InfoListener listener) {
        infoListener = listener;
    }

    public void setSurfaceListener(SurfaceHolder.Callback listener) {
        surfaceListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        LOG.debug("onTouchEvent1");
        // Touches go to the controller only while the player is active, a controller is set and
        // playback has not ended; every touch is consumed either way.
        if (this.isPlayerActive() && this.mediaController != null && !isPlaybackEnded()) {
            this.mediaController.onTouchEvent(ev);
        }

        return true;
    }

    @Override
    @TargetApi(11)
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LOG.debug("onKeyDown");
        // Volume, menu and call keys always fall through to the default handling.
        boolean isHandleKeyEvent = keyCode != KeyEvent.KEYCODE_VOLUME_UP &&
                keyCode != KeyEvent.KEYCODE_VOLUME_DOWN &&
                keyCode != KeyEvent.KEYCODE_VOLUME_MUTE &&
                keyCode != KeyEvent.KEYCODE_MENU &&
                keyCode != KeyEvent.KEYCODE_CALL &&
                keyCode != KeyEvent.KEYCODE_ENDCALL;

        if (this.isPlayerActive() && isHandleKeyEvent && this.mediaController != null) {
            // With the controller locked, Back is consumed and shows the controls and a toast;
            // unlocked, it goes to the default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (mediaController.locked) {
                    mediaController.showDefault();
                    ToastUtil.show(getContext(), "屏幕被锁定了呢", Toast.LENGTH_LONG);
                    return true;
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            } else if (keyCode != KeyEvent.KEYCODE_HEADSETHOOK
                    && keyCode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                if (keyCode != KeyEvent.KEYCODE_MEDIA_PLAY) {
                    // Stop and pause keys pause only a playing player, and are consumed either
                    // way.
                    if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                            || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                        if (this.isPlaying()) {
                            this.pause();
                            this.mediaController.showDefault();
                        }

                        return true;
                    } else {
                        // Any other handled key toggles the controls and still goes to the default
                        // handling.
                        this.toggleControls();
                        return super.onKeyDown(keyCode, event);
                    }
                } else {
                    if (!this.isPlaying()) {
                        this.start();
                        this.mediaController.hide();
                    }

                    return true;
                }
            } else {
                // Headset hook and play/pause toggle playback, showing the controls on pause and
                // hiding them on play.
                if (this.isPlaying()) {
                    this.pause();
                    this.mediaController.showDefault();
                } else {
                    this.start();
                    this.mediaController.hide();
                }

                return true;
            }
        }

        // Keys not consumed above also hide controls that are showing.
        if (this.mediaController != null && this.mediaController.controlsShown) {
            this.mediaController.hide();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        LOG.debug("onTrackballEvent");
        if (this.isPlayerActive() && this.mediaController != null && !isPlaybackEnded()) {
            this.toggleControls();
        }

        // Trackball events are never consumed, even after toggling the controls.
        return false;
    }

    private void toggleControls() {
        if (this.mediaController.controlsShown) {
            this.mediaController.hide();
        } else {
            this.mediaController.showDefault();
        }

    }

    @Override
    public final void start() {
        if (this.player != null) {
            this.player.setPlayWhenReady(true);
        }
    }

    @Override
    public final void pause() {
        if (this.player != null) {
            this.player.setPlayWhenReady(false);
            PlayerCore core = this.player;
            // leave background mode and restore the video track
            if (core.backgrounded) {
                core.backgrounded = false;
                int track = core.videoTrackToRestore;
                if (core.selectedTracks[0] != track) {
                    core.selectedTracks[0] = track;
                    core.pushTrackSelection(0);
                }
            }
        }

    }

    public final void stopPlayback() {
        if (this.player != null) {
            LOG.debug("stopPlayback");
            // The player is stopped first and then fully released, so playing again needs a new
            // URI or surface.
            this.player.exoPlayer.stop();
            this.releasePlayer();
        }

    }

    @Override
    public int getDuration() {
        // Returns -1 while inactive; the long-to-int cast wraps above 2147483647 ms, about 24.8
        // days.
        return this.isPlayerActive() ? (int)this.player.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return this.isPlayerActive() ? (int)this.player.getCurrentPosition() : 0;
    }

    @Override
    public final void seekTo(int msec) {
        LOG.debug("seek. msec={}",msec);
        if (this.isPlayerActive()) {
            // The seek is clamped to [0, duration]: with 60000 ms, -500 seeks to 0 and 90000 to
            // 60000. An unknown duration always seeks to 0.
            long seekPos = this.player.getDuration() == ExoPlayer.UNKNOWN_TIME ? 0L : Math.min(Math.max(0, msec), this.getDuration());
            this.player.exoPlayer.seekTo(seekPos);
        }

    }

    @Override
    public final boolean isPlaying() {
        // Reports play-when-ready, so it is true while buffering too.
        return this.player != null && this.player.exoPlayer.getPlayWhenReady();
    }

    @Override
    public int getBufferPercentage() {
        return this.player != null ? this.player.exoPlayer.getBufferedPercentage() : 0;
    }

    private boolean isPlayerActive() {
        // An idle player counts as inactive.
        return this.player != null && this.player.getPlaybackState() != ExoPlayer.STATE_IDLE;
    }

    private boolean isPlaybackEnded() {
        return this.player != null && this.player.getPlaybackState() == ExoPlayer.STATE_ENDED;
    }

    @Override
    public final boolean canPlay() {
        // Requires a positive duration, not just an existing player.
        return this.player != null && this.player.getDuration() > 0L;
    }

}

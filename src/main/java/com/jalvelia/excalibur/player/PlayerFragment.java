/*
 * Full-screen player that plays one movie's episodes in a VideoView, getting each episode's stream
 * URL from VideoUrlLoader and moving between episodes and sources through a PlayList.
 * requestPlayback starts playback after a network check, and every load goes through
 * loadEpisodeUrl, whose results reach the episode's urlCallback; that callback either starts the
 * video or offers a retry-or-exit dialog. Prev, next and end of video each stop playback and close
 * the current episode on the media server, and only in the close callback switch the playlist and
 * load the new episode. onResume and onPause register and remove receivers, audio focus and
 * listeners in pairs. The play record is saved on pause, on each time tick and after seeks, and
 * restored when the player becomes ready after a fresh load, while the surface callbacks time each
 * viewing for analytics.
 */
package com.jalvelia.excalibur.player;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer.ExoPlayer;
import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.model.PlayRecord;
import com.jalvelia.excalibur.data.Movie;
import com.jalvelia.excalibur.data.Qualities;
import com.jalvelia.excalibur.ui.BaseFragment;
import com.jalvelia.excalibur.ui.ContentActivity;
import com.jalvelia.excalibur.ui2.FullScreenHelper;
import com.jalvelia.excalibur.ui2.NetworkMonitor;
import com.jalvelia.excalibur.widget.MediaController;
import com.jalvelia.excalibur.widget.VideoView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayerFragment extends BaseFragment {
    static final Logger logger = LoggerFactory.getLogger(PlayerFragment.class);
    /**
     * Passed to FullScreenHelper.create in onViewCreated; it is static, so every instance of this
     * fragment shares it.
     */
    private static int scaleMode = 2;

    /**
     * Set by onSourceUrlClick just before pausing, so the dialog's cancel button resumes only if
     * the video had been playing.
     */
    boolean wasPlaying;
    /**
     * Built in onCreate from the fragment arguments; it holds the movie, the source and episode
     * indices and the current episode, which every load, switch and record save reads.
     */
    PlayList playlist;

    VideoView videoView;
    MediaController controls;
    private FullScreenHelper autoHider;

    /**
     * videoStarted and startTime open a viewing when a surface is created and close it when the
     * surface is destroyed; analyticsParams is built once and reused for every event.
     */
    boolean videoStarted;
    long startTime;
    Map<String, String> analyticsParams;

    /**
     * Tells surfaceCreated whether to resume after a pause; onPause updates it only once the video
     * reports a positive duration.
     */
    boolean pendingPlay = false;
    /**
     * Set in onPause and cleared by the next surfaceCreated, so only the first surface after a
     * pause runs the resume check.
     */
    private boolean reloadOnSurface = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from Lollipop on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setStatusBarColor(
                    getResources().getColor(R.color.player_top_pannel_color));
        }
        // The cast requires the host to be a ContentActivity; its toolbar and divider are hidden
        // for full-screen playback.
        ContentActivity activity = (ContentActivity)getActivity();
        activity.toolbar.setVisibility(View.GONE);
        activity.divider.setVisibility(View.GONE);

        // Bundle.getInt returns 0 for a missing key, so missing indices select source 0 and
        // episode 0.
        Movie movie = (Movie)getArguments().getSerializable("movie");
        int source = getArguments().getInt("source_index");
        int episode = getArguments().getInt("episode_index");
        playlist = new PlayList(getActivity(), movie, source, episode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_player, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both listeners are attached before any URL is set, so the first player state and surface
        // events reach this fragment.
        videoView = (VideoView)getViewById(R.id.video);
        videoView.setOnPlayerCoreListener(playerListener);
        videoView.setSurfaceListener(surfaceCallback);
        controls = new MediaController(getActivity());
        controls.setPlayList(playlist);
        controls.refreshInfo();
        controls.touchHandler = new PlayerGestureController(getActivity(),
                controls, videoView);
        controls.setOnClickPannelListener(controlsListener);
        // The helper is hidden at once and handed to the controls so they can drive the system UI;
        // its visibility listener is attached only in onResume and removed in onPause.
        autoHider = FullScreenHelper.create(getActivity(), videoView, scaleMode);
        autoHider.install();
        autoHider.hide();
        controls.setUiHider(autoHider);
        videoView.setMediaController(controls);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        PowerManager pm = (PowerManager)getActivity().
                getSystemService(Context.POWER_SERVICE);
        // Autoplay happens only on a fresh creation with the screen on; a recreated fragment or a
        // start with the screen off requests no playback here.
        if (savedInstanceState == null && pm.isScreenOn()) {
            requestPlayback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AudioManager am = (AudioManager) getActivity().
                getSystemService(Context.AUDIO_SERVICE);
        // The focus listener only logs; transient focus on the music stream is requested on every
        // resume and given back in onPause.
        audioFocusListener =
                new AudioManager.OnAudioFocusChangeListener() {
                    @Override
                    public void onAudioFocusChange(int focusChange) {
                        logger.debug("audio focus changed. focus={}", focusChange);
                    }
                };
        int ret = am.requestAudioFocus(audioFocusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        if (ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            logger.debug("request audio focus success.");
        } else {
            logger.warn("request audio focus failed.");
        }
        // Both receivers and the network listener added here are removed in onPause, so
        // registration stays balanced across each resume and pause.
        getActivity().registerReceiver(headsetReceiver,
                new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        getActivity().registerReceiver(timeTickReceiver,
                new IntentFilter(Intent.ACTION_TIME_TICK));
        if (networkListener != null) {
            NetworkMonitor.getInstance().listeners.add(networkListener);
        }
        autoHider.setListener(visibilityListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is nulled after focus is abandoned, so focus is given back at most once per
        // request.
        if (audioFocusListener != null) {
            AudioManager audioManager = (AudioManager) getActivity().
                    getSystemService(Context.AUDIO_SERVICE);
            int ret = audioManager.abandonAudioFocus(audioFocusListener);
            if (ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                logger.debug("abandon audio focus success.");
            } else {
                logger.debug("abandon audio focus failed.");
            }
            audioFocusListener = null;
        }
        autoHider.setListener(null);
        if (networkListener != null) {
            NetworkMonitor.getInstance().listeners.remove(networkListener);
        }
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so
        // these calls depend on onResume having registered both.
        getActivity().unregisterReceiver(timeTickReceiver);
        getActivity().unregisterReceiver(headsetReceiver);
        // Before the video has loaded, its duration is not positive and pendingPlay keeps its
        // previous value instead of recording this paused state.
        if (videoView.getDuration() > 0) {
            pendingPlay = videoView.isPlaying();
        }
        videoView.pause();
        // The record is saved after pausing, so the stored position is where playback stopped.
        savePlayRecord();
        // With firstLoad reset, the next ready state restores the saved position; reloadOnSurface
        // lets the next surfaceCreated resume playback if pendingPlay is set.
        firstLoad = true;
        reloadOnSurface = true;
    }

    @Override
    public void onDestroy() {
        // Releases the current episode on the media server with no completion callback; a switch
        // that found no episode leaves none to release.
        if (playlist.currentEpisode != null) {
            playlist.currentEpisode.close(null);
        }
        super.onDestroy();
    }

    /**
     * Loads and plays playlist.currentEpisode through NetworkMonitor.accessNetwork, whose second
     * runnable leaves the fragment. The failed-to-play dialog also uses it as its retry action,
     * which builds a fresh loader for the current episode.
     */
    final void requestPlayback() {
        NetworkMonitor.getInstance().accessNetwork(getActivity(),
                new Runnable() {
                    @Override
                    public void run() {
                        // With no current episode, nothing is loaded and the player stays idle.
                        Episode2 episode = playlist.currentEpisode;
                        if (episode != null) {
                            // Results land only in this callback, because the wrapper in
                            // loadEpisodeUrl forwards to whatever urlCallback holds when the
                            // result is dispatched.
                            episode.urlCallback = new VideoUrlLoader.UrlCallback() {

                                @Override
                                public void onQualities(Qualities qualities) {
                                    controls.updateQualityText();
                                    controls.setQualityBtnVisibility(View.VISIBLE);
                                    controls.updateQualityEnabled();
                                }

                                @Override
                                public void onUrl(String url) {
                                    logger.debug("url loaded. url = {}", url);
                                    // A null or empty URL means the loader failed at some step; a
                                    // dialog then offers retry or exit, unless the fragment is no
                                    // longer attached to an activity.
                                    if (!TextUtils.isEmpty(url)) {
                                        videoView.setVideoURI(Uri.parse(url));
                                        videoView.start();
                                    } else if (getActivity() != null) {
                                        AlertDialog dialog = new AlertDialog.Builder(getActivity()).
                                                setTitle(R.string.tips).
                                                setMessage(R.string.failed_to_play_tips).
                                                setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        requestPlayback();
                                                    }
                                                }).
                                                setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        exitFragment();
                                                    }
                                                }).create();
                                        // An outside touch does not dismiss the dialog, so the
                                        // user has to pick retry or exit.
                                        dialog.setCanceledOnTouchOutside(false);
                                        dialog.show();
                                    }
                                }
                            };
                            loadEpisodeUrl(episode);
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        exitFragment();
                    }
                });
    }

    // Creates the episode's loader, forwarding its results to the episode's callback, and starts loading.
    private static void loadEpisodeUrl(final Episode2 episode) {
        // The wrapper reads episode.urlCallback at each dispatch, so a caller can set or replace
        // that callback without rebuilding the loader; a null callback drops the result.
        episode.loader = new VideoUrlLoader(episode.context, new VideoUrlLoader.UrlCallback() {
            @Override
            public void onQualities(Qualities qualities) {
                if (episode.urlCallback != null) {
                    episode.urlCallback.onQualities(qualities);
                }
            }

            @Override
            public void onUrl(String url) {
                if (episode.urlCallback != null) {
                    episode.urlCallback.onUrl(url);
                }
            }
        });
        // An empty item url makes load report onUrl(null) at once, which opens the failure dialog.
        episode.loader.load(episode.item.url);
    }

    // Closes the current episode on the media server, then runs the callback. After a switch that
    // found no episode, nothing is open to close, so it runs at once.
    private void closeCurrentEpisode(VideoUrlLoader.CompletionCallback callback) {
        // Every caller in this class passes a non-null callback, because the else branch calls it
        // directly.
        if (playlist.currentEpisode != null) {
            playlist.currentEpisode.close(callback);
        } else {
            callback.onComplete();
        }
    }

    // Moves forward to the next episode, falling back to other sources that still contain it.
    private static void switchToNextEpisode(PlayList list) {
        // Each pass advances one index and stops at the first index that gives an episode; if no
        // later index gives one, the loop ends with currentEpisode null, and if hasNext is false
        // at the start nothing changes.
        while (list.hasNext()) {
            list.episodeIndex++;
            list.currentEpisode = list.getEpisode(list.sourceIndex);
            // Reset on every step, so a fallback found for an earlier index does not carry over.
            list.fallbackSourceIndex = -1;
            if (list.currentEpisode == null) {
                // Example: on source 0, moving to index 11 where source 0 gives nothing, a source
                // 1 whose last index is 12 is tried; if it gives the episode, fallbackSourceIndex
                // becomes 1 while sourceIndex stays 0.
                for (int i = 0; i < list.movie.sources.length; i++) {
                    // Only other sources whose last episode index reaches the new index are tried,
                    // in index order, and the first that gives an episode wins.
                    if (i != list.sourceIndex && list.episodeIndex <= list.movie.getLastEpisodeIndex(i)) {
                        list.currentEpisode = list.getEpisode(i);
                        if (list.currentEpisode != null) {
                            list.fallbackSourceIndex = i;
                            break;
                        }
                    }
                }
            }
            if (list.currentEpisode != null) {
                break;
            }
        }
    }

    // Moves back to the previous episode, falling back to other sources that still contain it.
    private static void switchToPrevEpisode(PlayList list) {
        // Works like switchToNextEpisode but goes back one index per pass, stopping at the first
        // index that gives an episode or when hasPrev is false.
        while (list.hasPrev()) {
            list.episodeIndex--;
            list.currentEpisode = list.getEpisode(list.sourceIndex);
            // Reset on every step, so a fallback from an earlier index does not carry over.
            list.fallbackSourceIndex = -1;
            if (list.currentEpisode == null) {
                for (int i = 0; i < list.movie.sources.length; i++) {
                    // A source qualifies here when its first episode index is at or below the new
                    // index.
                    if (i != list.sourceIndex && list.episodeIndex >= list.movie.getFirstEpisodeIndex(i)) {
                        list.currentEpisode = list.getEpisode(i);
                        if (list.currentEpisode != null) {
                            list.fallbackSourceIndex = i;
                            break;
                        }
                    }
                }
            }
            if (list.currentEpisode != null) {
                break;
            }
        }
    }

    /**
     * Keeps the player controls in step with the system UI: when it becomes visible the controls
     * are shown unless already shown, otherwise they are hidden if shown, and null controls are
     * ignored in both cases.
     */
    private FullScreenHelper.VisibilityListener visibilityListener = new FullScreenHelper.VisibilityListener() {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible && controls != null) {
                if (!controls.controlsShown) {
                    controls.show(3000);
                }
            } else if (controls != null) {
                if (controls.controlsShown) {
                    controls.hide();
                }
            }
        }
    };

    /**
     * Writes the current source name, episode index, position and duration to the movie's play
     * record; nothing is saved while there is no current episode.
     */
    private void savePlayRecord() {
        if (playlist != null && playlist.currentEpisode != null) {
            PlayRecord r = PlayRecord.findOrCreateByMovieId(playlist.movie.id);
            // A save happens when the record is new, when the episode or source changed, or when a
            // video is loaded; with the same episode and source and no positive duration, the
            // stored position is kept rather than overwritten.
            if (r.isNew() || r.episode != playlist.episodeIndex ||
                    videoView.getDuration() > 0 || !r.source.equals(playlist.getCurrentSource().name)) {
                r.source = playlist.getCurrentSource().name;
                r.episode = playlist.episodeIndex;
                r.totalEpisode = playlist.movie != null ? playlist.movie.totalEpisodeCount : 0;
                r.name = playlist.movie.title;
                r.position = videoView.getCurrentPosition();
                r.duration = videoView.getDuration();
                r.saveWithTimestamp();
                logger.debug("save play record. record = {}", r);
            }
        }
    }

    /**
     * Created in onResume and nulled in onPause, which is how onPause knows that focus was
     * requested.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives -1, which never pauses; plugging a headset in never resumes
            // playback.
            int state = intent.getIntExtra("state", -1);
            logger.debug("headset plug state changed. state={}", state);
            if (state == 0 && // 0：拔出，1：插入
                    videoView != null && videoView.isPlaying()) {
                videoView.pause();
                logger.info("headset unplugged. pause video playback.");
            }
        }
    };

    /**
     * Receives player state changes from the VideoView; errors are only logged and size changes
     * are ignored.
     */
    private PlayerCore.PlayerCoreListener playerListener = new PlayerCore.PlayerCoreListener() {

        @Override
        public void onStateChanged(boolean playWhenReady, int state) {
            logger.debug("onStateChanged. playWhenReady = {}, playWhenReady = {}",
                    playWhenReady, state);
            switch(state) {
                // The system UI is hidden while a new source is preparing.
                case ExoPlayer.STATE_PREPARING:
                    if (autoHider.isVisible()) {
                        autoHider.hide();
                    }
                    break;
                case ExoPlayer.STATE_READY:
                    // The restore runs once per load: firstLoad is true at start, after onPause
                    // and after a quality change, and is cleared here.
                    if (firstLoad) {
                        if (playlist != null && playlist.currentEpisode != null) {
                            // The record is used only if it was stored before and belongs to the
                            // current episode index.
                            PlayRecord r = PlayRecord.findOrCreateByMovieId(playlist.movie.id);
                            if (!r.isNew() && r.episode == playlist.episodeIndex) {
                                logger.debug("restore play record. record={}", r);
                                // Example: a stored position of 65000 seeks to 60000; a stored
                                // position of 4000 gives -1000, so there is no seek; a finished
                                // record always starts from 0.
                                int position = r.position - 5000;
                                if (r.isFinished()) {
                                    position = 0;
                                }
                                if (position > 0) {
                                    videoView.seekTo(position);
                                }
                            }
                        }
                        firstLoad = false;
                    }
                    // The controls are hidden on the first ready state after each episode change;
                    // prev, next and end of video clear the flag, so the next ready state hides
                    // them again.
                    if (!controlsHiddenOnReady) {
                        controls.hide();
                        controlsHiddenOnReady = true;
                    }
                    break;
                case ExoPlayer.STATE_ENDED:
                    // At the end of a video, if another episode follows, the same close, switch
                    // and load steps as onNext run; with none left, the activity finishes.
                    if (playlist.hasNext()) {
                        controlsHiddenOnReady = false;
                        videoView.stopPlayback();
                        // The switch waits for the close to complete, so the playlist changes only
                        // after the old episode has been closed on the server.
                        closeCurrentEpisode(new VideoUrlLoader.CompletionCallback() {
                            @Override
                            public void onComplete() {
                                switchToNextEpisode(playlist);
                                controls.refreshInfo();
                                Episode2 episode = playlist.currentEpisode;
                                if (episode != null) {

                                    // The same result handling as in requestPlayback: show the
                                    // qualities, start a non-empty URL, or offer retry and exit.
                                    episode.urlCallback = new VideoUrlLoader.UrlCallback() {
                                        @Override
                                        public void onQualities(Qualities qualities) {
                                            controls.updateQualityText();
                                            controls.setQualityBtnVisibility(View.VISIBLE);
                                            controls.updateQualityEnabled();
                                        }

                                        @Override
                                        public void onUrl(String url) {
                                            logger.debug("url loaded. url = {}", url);
                                            if (!TextUtils.isEmpty(url)) {
                                                videoView.setVideoURI(Uri.parse(url));
                                                videoView.start();
                                            } else if (getActivity() != null) {
                                                AlertDialog dialog = new AlertDialog.Builder(getActivity()).
                                                        setTitle(R.string.tips).
                                                        setMessage(R.string.failed_to_play_tips).
                                                        setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                                // Retry goes through requestPlayback, which checks
                                                                // the network again and loads whatever episode is
                                                                // current now.
                                                                requestPlayback();
                                                            }
                                                        }).
                                                        setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                exitFragment();
                                                            }
                                                        }).create();
                                                dialog.setCanceledOnTouchOutside(false);
                                                dialog.show();
                                            }
                                        }
                                    };
                                    loadEpisodeUrl(episode);
                                }
                            }
                        });
                    } else {
                        getActivity().finish();
                    }
                    break;
            }
        }

        @Override
        public void onPlayerError(Exception e) {
            // Errors are only logged; the playback state and the controls are left as they are.
            logger.error("onError. e = {}", e.toString());
        }

        @Override
        public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
        }
    };
    /**
     * True until the first ready state; see the restore in onStateChanged.
     */
    private boolean firstLoad = true;
    /**
     * The surface lifetime drives both resuming after a pause and the analytics timing of each
     * viewing.
     */
    private final SurfaceHolder.Callback surfaceCallback =
            new SurfaceHolder.Callback() {

                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    logger.debug("surface created");
                    if (reloadOnSurface) {
                        // The network is checked again before resuming; if pendingPlay is false
                        // the video stays paused, and the second runnable exits the fragment.
                        NetworkMonitor.getInstance().accessNetwork(getActivity(),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (pendingPlay) {
                                            videoView.start();
                                        }
                                    }
                                }, new Runnable() {
                                    @Override
                                    public void run() {
                                        exitFragment();
                                    }
                                });
                        // Cleared so that later surface creations skip this check until the next
                        // onPause.
                        reloadOnSurface = false;
                    }
                    // Timing starts only if no viewing is open, so a second surfaceCreated without
                    // a destroy keeps the first start time.
                    if (!videoStarted) {
                        logger.debug("video start.");
                        startTime = SystemClock.uptimeMillis();
                        videoStarted = true;
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format,
                                           int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    logger.debug("surface destroyed.");
                    if (videoStarted) {
                        logger.debug("video end.");
                        // uptimeMillis counts milliseconds, so duration is the viewing time in
                        // milliseconds.
                        long duration = SystemClock.uptimeMillis() - startTime;
                        // Built once as "id|title" from the movie and reused for every later
                        // event.
                        if (analyticsParams == null) {
                            analyticsParams = new HashMap<String, String>();
                            analyticsParams.put("movie", String.format("%d|%s",
                                    playlist.movie.id, playlist.movie.title));
                        }
                        // Viewings of one second or less are not reported.
                        if (duration > 1000) {
                            // Events are grouped by movie id in blocks of 1000: id 12345 gives key
                            // 12000 and event id "12000_12999VV", and each reported viewing also
                            // counts toward the overall "VV" event.
                            int key = (playlist.movie.id / 1000) * 1000;
                            String eventId = String.format("%d_%dVV", key, key + 999);
                            MobclickAgent.onEventValue(getActivity(), eventId, analyticsParams, (int)duration);
                            MobclickAgent.onEventValue(getActivity(), "VV", analyticsParams, (int)duration);
                        }
                        // Closing the viewing lets the next surfaceCreated start a new one.
                        videoStarted = false;
                    }
                }
            };

    /**
     * Cleared on every episode change and set on the next ready state, so the controls are hidden
     * once per episode.
     */
    private boolean controlsHiddenOnReady;

    /**
     * ACTION_TIME_TICK is broadcast once a minute, so the record is saved about every minute while
     * the fragment is resumed.
     */
    private final BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            savePlayRecord();
        }
    };

    /**
     * Handles the control panel's buttons: back, source link, prev, play or pause, next, seek end
     * and quality change.
     */
    private MediaController.ControllerListener controlsListener =
            new MediaController.ControllerListener() {

                @Override
                public void onBack() {
                    getActivity().finish();
                }

                @Override
                public void onSourceUrlClick() {
                    // Remembered so that canceling the dialog restores the previous play state.
                    wasPlaying = videoView.isPlaying();
                    videoView.pause();
                    if (getActivity() != null) {
                        AlertDialog dialog = new AlertDialog.Builder(getActivity()).
                                setTitle(R.string.tips).
                                setMessage(R.string.goto_web_player_tips).
                                setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The result code is set before leaving, so the calling
                                        // activity receives it.
                                        getActivity().setResult(101, null);
                                        exitFragment();
                                    }
                                }).
                                setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (wasPlaying) {
                                            videoView.start();
                                        }
                                    }
                                }).create();
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                }

                @Override
                public void onPrev() {
                    logger.debug("onPrevVideo");
                    // Reset so the controls hide again once the previous episode is ready.
                    controlsHiddenOnReady = false;
                    // Playback stops before the close request, and the playlist switch runs only
                    // in the close callback.
                    videoView.stopPlayback();
                    closeCurrentEpisode(new VideoUrlLoader.CompletionCallback() {
                        @Override
                        public void onComplete() {
                            switchToPrevEpisode(playlist);
                            controls.refreshInfo();
                            Episode2 episode = playlist.currentEpisode;
                            if (episode != null) {

                                // The same result handling as in requestPlayback: show the
                                // qualities, start a non-empty URL, or offer retry and exit.
                                episode.urlCallback = new VideoUrlLoader.UrlCallback() {
                                    @Override
                                    public void onQualities(Qualities qualities) {
                                        controls.updateQualityText();
                                        controls.setQualityBtnVisibility(View.VISIBLE);
                                        controls.updateQualityEnabled();
                                    }

                                    @Override
                                    public void onUrl(String url) {
                                        logger.debug("url loaded. url = {}", url);
                                        if (!TextUtils.isEmpty(url)) {
                                            videoView.setVideoURI(Uri.parse(url));
                                            videoView.start();
                                        } else if (getActivity() != null) {
                                            AlertDialog dialog = new AlertDialog.Builder(getActivity()).
                                                    setTitle(R.string.tips).
                                                    setMessage(R.string.failed_to_play_tips).
                                                    setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                            requestPlayback();
                                                        }
                                                    }).
                                                    setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            exitFragment();
                                                        }
                                                    }).create();
                                            dialog.setCanceledOnTouchOutside(false);
                                            dialog.show();
                                        }
                                    }
                                };
                                loadEpisodeUrl(episode);
                            }
                        }
                    });
                }

                @Override
                public void onPlayPause() {
                    logger.debug("onPlayOrPause.");
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    } else {
                        videoView.start();
                        // A video stopped at its end reports a position equal to its duration;
                        // seeking to 0 then restarts it from the beginning.
                        if (videoView.getCurrentPosition() == videoView.getDuration()) {
                            videoView.seekTo(0);
                        }
                    }
                }

                @Override
                public void onNext() {
                    logger.debug("onNextVideo");
                    controlsHiddenOnReady = false;
                    videoView.stopPlayback();
                    closeCurrentEpisode(new VideoUrlLoader.CompletionCallback() {
                        @Override
                        public void onComplete() {
                            switchToNextEpisode(playlist);
                            controls.refreshInfo();
                            Episode2 episode = playlist.currentEpisode;
                            if (episode != null) {

                                // The same result handling as in requestPlayback: show the
                                // qualities, start a non-empty URL, or offer retry and exit.
                                episode.urlCallback = new VideoUrlLoader.UrlCallback() {

                                    @Override
                                    public void onQualities(Qualities qualities) {
                                        controls.updateQualityText();
                                        controls.setQualityBtnVisibility(View.VISIBLE);
                                        controls.updateQualityEnabled();
                                    }

                                    @Override
                                    public void onUrl(String url) {
                                        logger.debug("url loaded. url = {}", url);
                                        if (!TextUtils.isEmpty(url)) {
                                            videoView.setVideoURI(Uri.parse(url));
                                            videoView.start();
                                        } else if (getActivity() != null) {
                                            AlertDialog dialog = new AlertDialog.Builder(getActivity()).
                                                    setTitle(R.string.tips).
                                                    setMessage(R.string.failed_to_play_tips).
                                                    setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                            requestPlayback();
                                                        }
                                                    }).
                                                    setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            exitFragment();
                                                        }
                                                    }).create();
                                            dialog.setCanceledOnTouchOutside(false);
                                            dialog.show();
                                        }
                                    }
                                };
                                loadEpisodeUrl(episode);
                            }
                        }
                    });
                }

                @Override
                public void onSeekFinished() {
                    // Saving after each seek keeps the record at the position the user chose.
                    savePlayRecord();
                }

                @Override
                public void onQualityChanged() {
                    // Stops playback, closes the current episode, then reopens the same loader;
                    // open posts the quality now selected in its Qualities and sends the new media
                    // URI to the existing urlCallback.
                    videoView.stopPlayback();
                    final Episode2 episode = playlist.currentEpisode;
                    episode.close(new VideoUrlLoader.CompletionCallback() {
                        @Override
                        public void onComplete() {
                            // A loader exists only after loadEpisodeUrl ran for this episode;
                            // without one, nothing is reopened.
                            if (episode.loader != null) {
                                episode.loader.open();
                            }
                        }
                    });
                    // Set so that the ready state of the reopened stream seeks back to the saved
                    // record position.
                    firstLoad = true;
                }
            };

    /**
     * Reacts to connectivity changes between onResume and onPause.
     */
    private NetworkMonitor.NetworkListener networkListener = new NetworkMonitor.NetworkListener() {
        @Override
        public void onNetworkChanged(NetworkInfo info) {
            // With no active network, accessNetwork is called with no actions to run.
            if (info == null) {
                NetworkMonitor.getInstance().
                        accessNetwork(getActivity(), null, null);
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE &&
                    videoView.isPlaying() && !NetworkMonitor.getInstance().mobileAllowed) {
                // Reached on a mobile connection while playing when mobile data is not allowed;
                // playback resumes only if accessNetwork runs the given action.
                videoView.pause();
                NetworkMonitor.getInstance().
                        accessNetwork(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                videoView.start();
                            }
                        }, null);
            }
        }
    };
}

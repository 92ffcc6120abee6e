/*
 * Draws a player control overlay over an anchor view and routes user actions to two places: a
 * MediaPlayerControl for playback state and a ControllerListener for play, navigation and reload.
 * show makes the panels visible, starts a once-a-second progress refresh and queues an automatic
 * hide through a private Handler; hide posts the actual view changes and stops the refresh.
 * Dragging the seek bar pauses both playback and the refresh loop until release. The lock flag
 * keeps the panels hidden while the lock button stays reachable. A player must be set before show,
 * key, seek or quality actions, since those paths call it without a null check.
 */
package com.jalvelia.excalibur.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.data.Qualities;
import com.jalvelia.excalibur.data.Quality;
import com.jalvelia.excalibur.player.Episode2;
import com.jalvelia.excalibur.player.PlayList;
import com.jalvelia.excalibur.player.PlayerGestureController;
import com.jalvelia.excalibur.ui2.FullScreenHelper;
import com.jalvelia.excalibur.ui2.Utils;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MediaController extends RelativeLayout {

    private static final Logger logger = LoggerFactory.getLogger(MediaController.class);

    /**
     * Supplies position, duration and playing state; the handler drops every message while this is
     * null.
     */
    MediaPlayerControl mediaPlayer;
    /**
     * Set by show when the panels are revealed and cleared by hide immediately, even though the
     * views change on a later post.
     */
    public boolean controlsShown;
    /**
     * Shared by the seek bar and the quality dialog: records whether playback should resume after
     * the pause each of them makes.
     */
    boolean wasPlayingOnSeek;
    private FullScreenHelper uiHider;
    /**
     * While true, show leaves the top and bottom panels hidden and reveals only the lock button.
     */
    public boolean locked = false;

    public PlayerGestureController touchHandler;

    private Context context;

    private Rect touchRect;
    private AudioManager audioManager;
    /**
     * Highest music stream volume, read once in the constructor.
     */
    private int maxVolume;

    private boolean initialized = false;

    private ViewGroup anchorView;
    public View topPannel;
    public View bottomPannel;
    private LinearLayout backLayout;
    private TextView titleView;
    private TextView sourceUrlView;
    private ImageButton playButton;
    private ImageButton prevButton;
    private ImageButton nextButton;
    private ProgressBar progressBar;
    private TextView totalTimeView;
    private TextView currentTimeView;
    private Button qualityButton;
    private ImageButton lockButton;

    ControllerListener controllerListener;
    PlayList playList;

    public MediaController(Context context) {
        // The byte argument only selects the private constructor, which does all the setup.
        this(context, (byte) 0);
        initialized = false;
    }

    private MediaController(Context context, byte no) {
        super(context);
        this.context = context;
        initialized = true;

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        setFitsSystemWindows(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Focusable in touch mode, with focus taken only when no descendant wants it, so key
        // presses can reach dispatchKeyEvent.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        requestFocus();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getControllerLayout is called from the constructor, so a subclass override runs before
        // that subclass's own fields are initialized.
        View v = inflater.inflate(getControllerLayout(), this);
        titleView = (TextView) v.findViewById(R.id.tv_title);
        sourceUrlView = (TextView) v.findViewById(R.id.tv_source_url);
        // Every view lookup is null-checked, so a layout may leave out any of these controls.
        if (sourceUrlView != null) {
            sourceUrlView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                    if (controllerListener != null) {
                        controllerListener.onSourceUrlClick();
                    }
                }
            });
        }
        topPannel = v.findViewById(R.id.player_top_pannel);
        bottomPannel = v.findViewById(R.id.player_botton_pannel);

        backLayout = (LinearLayout) v.findViewById(R.id.layout_back);
        if (backLayout != null) {
            backLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (controllerListener != null) {
                        // Hides first if shown, then tells the listener; without a listener the
                        // back tap does nothing.
                        if (controlsShown)
                            hide();
                        controllerListener.onBack();
                    }
                }
            });
        }

        playButton = (ImageButton) v.findViewById(R.id.player_play);
        if (playButton != null) {
            playButton.setOnClickListener(playPauseClick);
        }
        prevButton = (ImageButton) v.findViewById(R.id.player_prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(prevClick);
        }
        nextButton = (ImageButton) v.findViewById(R.id.player_next);
        if (nextButton != null) {
            nextButton.setOnClickListener(nextClick);
        }

        View progress = v.findViewById(R.id.player_progress);
        if (progress != null) {
            if (progress instanceof SeekBar) {
                SeekBar seekBar = (SeekBar) progress;
                seekBar.setOnSeekBarChangeListener(seekListener);
                progressBar = seekBar;
            } else {
                progressBar = (ProgressBar) progress;
            }

            // Progress is kept in thousandths of the duration, so the 0 to 1000 range covers the
            // whole track.
            progressBar.setMax(1000);
        }

        totalTimeView = (TextView) v.findViewById(R.id.player_time_total);
        currentTimeView = (TextView) v.findViewById(R.id.player_time_current);
        qualityButton = (Button) v.findViewById(R.id.player_quality);
        if (qualityButton != null) {
            qualityButton.setOnClickListener(qualityClick);
        }

        lockButton = (ImageButton) v.findViewById(R.id.lock);
        if (lockButton != null) {
            lockButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Locking hides the system UI and both panels, and unlocking restores them;
                    // the lock button stays visible either way until the next hide.
                    locked = !locked;
                    if (locked) {
                        hideSystemUi();
                        if (bottomPannel != null)
                            bottomPannel.setVisibility(INVISIBLE);
                        if (topPannel != null)
                            topPannel.setVisibility(INVISIBLE);
                        lockButton.setImageResource(R.drawable.lock_closed_selector);
                    } else {
                        showSystemUi();
                        if (bottomPannel != null)
                            bottomPannel.setVisibility(VISIBLE);
                        if (topPannel != null)
                            topPannel.setVisibility(VISIBLE);
                        if (lockButton != null)
                            lockButton.setImageResource(R.drawable.lock_opened_selector);
                    }
                }
            });
        }
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        this.mediaPlayer = player;
    }

    public void setPlayList(PlayList playList) {
        this.playList = playList;
        updateNavButtons();
    }

    public void setAnchorView(ViewGroup view) {
        // Removes this view from the previous anchor before adding it to the new one, since a view
        // can have only one parent.
        if (this.anchorView != null) {
            this.anchorView.removeView(this);
        }
        if (view != null) {
            this.anchorView = view;
            RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // MATCH_PARENT on both axes makes the overlay cover the whole anchor, so onTouchEvent
            // sees every touch on it.
            this.anchorView.addView(this, frameParams);
        }
    }

    protected int getControllerLayout() {
        return R.layout.media_controller;
    }

    private void updateNavButtons() {
        // Both buttons are re-enabled before each check, so a list that gains a previous or next
        // episode turns its button back on.
        if (playList != null) {
            if (prevButton != null)
                prevButton.setEnabled(true);
            if (nextButton != null)
                nextButton.setEnabled(true);
            if (!playList.hasPrev() && prevButton != null)
                prevButton.setEnabled(false);
            if (!playList.hasNext() && nextButton != null)
                nextButton.setEnabled(false);
        }
    }

    public final void showDefault() {
        show(3000);
    }

    /**
     * The visibility block runs only on the change from hidden to shown. A call while already
     * shown only refreshes the buttons, restarts the progress loop and re-arms the hide timer. The
     * 3600000 ms timeout used elsewhere is one hour, which keeps the controls up until a shorter
     * timeout replaces it.
     */
    public final void show(int timeout) {
        logger.debug("show.");

        if (!controlsShown && anchorView != null) {
            // The play button, progress bar and quality button are enabled only when a player is
            // set and reports it can play.
            setEnabled(mediaPlayer != null && mediaPlayer.canPlay());
            updateProgress();
            if (!locked) {
                if (topPannel != null) {
                    topPannel.setVisibility(VISIBLE);
                }
                if (bottomPannel != null) {
                    bottomPannel.setVisibility(VISIBLE);
                }
            }
            if (lockButton != null) {
                lockButton.setVisibility(VISIBLE);
            }
            controlsShown = true;
        }

        updatePlayButton();
        updateNavButtons();
        // Starts the refresh loop in ControllerHandler, which reschedules itself while playback
        // continues.
        handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
        scheduleHide(timeout);
    }

    /**
     * A zero timeout leaves any pending hide as it is; a nonzero one replaces the pending hide
     * with a new one.
     */
    public final void scheduleHide(int timeout) {
        Message msg = handler.obtainMessage(MSG_HIDE);
        if (timeout != 0) {
            handler.removeMessages(MSG_HIDE);
            handler.sendMessageDelayed(msg, timeout);
        }
    }

    /**
     * Does nothing until an anchor view has been set.
     */
    public final void hide() {
        logger.debug("hide");
        if (anchorView == null)
            return;

        try {
            // The view changes run in hideRunnable on a later turn of the message loop; removing a
            // queued copy first keeps only one pending.
            handler.removeCallbacks(hideRunnable);
            handler.post(hideRunnable);
            handler.removeMessages(MSG_SHOW_PROGRESS);
        } catch (IllegalArgumentException ex) {
        }
        this.controlsShown = false;
    }

    /**
     * Also hides the lock button, so once the timeout fires a locked screen shows no controls
     * until show runs again.
     */
    private final Runnable hideRunnable = new Runnable() {
        public void run() {
            if (topPannel != null)
                topPannel.setVisibility(View.INVISIBLE);
            if (bottomPannel != null)
                bottomPannel.setVisibility(View.INVISIBLE);
            if (lockButton != null)
                lockButton.setVisibility(View.INVISIBLE);
            hideSystemUi();
        }
    };


    public void setUiHider(FullScreenHelper uiHider) {
        this.uiHider = uiHider;
    }

    public final void hideSystemUi() {
        logger.debug("hide system ui.");
        if (uiHider != null) {
            uiHider.hide();
        }
    }

    public final void showSystemUi() {
        if (uiHider != null) {
            uiHider.show();
        }
    }

    /**
     * The cast is to RelativeLayout.LayoutParams, inherited through this class, so the top panel
     * must carry that kind of layout params.
     */
    public void setTopPannelTopMargin(int topMargin) {
        if (topPannel != null) {
            LayoutParams lp = (LayoutParams) topPannel.getLayoutParams();
            lp.topMargin = topMargin;
            topPannel.setLayoutParams(lp);
        }
    }

    private final static int MSG_HIDE = 1;
    private final static int MSG_SHOW_PROGRESS = 2;

    private Handler handler = new ControllerHandler(this);

    /**
     * Static and holding the controller through a WeakReference, so delayed messages on the main
     * looper do not keep a detached controller alive.
     */
    private static final class ControllerHandler extends Handler {
        private final WeakReference<MediaController> controllerRef;

        ControllerHandler(MediaController controller) {
            controllerRef = new WeakReference<MediaController>(controller);
        }

        @Override
        public final void handleMessage(Message msg) {
            MediaController controller = controllerRef.get();
            if (controller == null || controller.mediaPlayer == null) {
                return;
            }

            switch (msg.what) {
                case MSG_HIDE:
                    controller.hide();
                    break;
                case MSG_SHOW_PROGRESS:
                    int pos = controller.updateProgress();
                    // The loop continues only while not seeking, shown and playing; otherwise it
                    // ends until show or a seek release sends a new message.
                    if (!controller.seeking && controller.controlsShown && controller.mediaPlayer.isPlaying()) {
                        Message nextMsg = obtainMessage(MSG_SHOW_PROGRESS);
                        // Waits until the next whole second of playback so the time text ticks on
                        // the boundary: at position 12345 ms the wait is 1000 - 345 = 655 ms. When
                        // updateProgress returns 0, the wait is a full 1000 ms.
                        sendMessageDelayed(nextMsg, 1000 - (pos % 1000));
                    }
                    break;
            }
        }
    }

    /**
     * Returns 0 without touching views while seeking, so the drag preview from onProgressChanged
     * is not overwritten.
     */
    private int updateProgress() {
        if (mediaPlayer == null || seeking)
            return 0;

        int position = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        if (progressBar != null && duration > 0) {
            // Long arithmetic avoids the int overflow that 1000 × position would reach past about
            // 2147483 ms, roughly 36 minutes. Example: 30000 ms of 120000 ms gives 250, a quarter
            // of the bar.
            long pos = 1000L * position / duration;
            progressBar.setProgress((int) pos);
            int percent = mediaPlayer.getBufferPercentage();
            // Buffer percentage runs from 0 to 100, and times 10 it matches the bar's 0 to 1000
            // scale.
            progressBar.setSecondaryProgress(percent * 10);
        }

        // Time texts are written even when duration is 0 or less, while the bar is then left
        // unchanged.
        if (totalTimeView != null)
            totalTimeView.setText(Utils.formatDuration(duration));
        if (currentTimeView != null)
            currentTimeView.setText(Utils.formatDuration(position));

        return position;
    }

    private boolean seeking;
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            // A one-hour timeout keeps the controls up during the drag; the release calls
            // show(3000) to bring back the short timeout.
            show(3600000);

            seeking = true;
            // Stopping the refresh loop and pausing keeps the player's position from moving the
            // thumb under the user's finger.
            handler.removeMessages(MSG_SHOW_PROGRESS);
            wasPlayingOnSeek = mediaPlayer.isPlaying();
            mediaPlayer.pause();
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser)
                return;

            // Previews the target time only; no seek happens until release. Example: a duration of
            // 600000 ms at progress 250 shows 150000 ms.
            final long newposition = (long) mediaPlayer.getDuration() * progress / 1000L;
            if (currentTimeView != null)
                currentTimeView.setText(Utils.formatDuration((int) newposition));
        }

        public void onStopTrackingTouch(SeekBar bar) {
            // Cleared first so that updateProgress below reads the player again.
            seeking = false;
            // Playback resumes before the seek, and only if it was playing when the drag began.
            if (wasPlayingOnSeek)
                mediaPlayer.start();

            long pos = (long) bar.getProgress() * mediaPlayer.getDuration() / 1000L;
            mediaPlayer.seekTo((int) pos);
            if (controllerListener != null)
                controllerListener.onSeekFinished();
            updateProgress();

            // The controls are already shown here, so this only re-arms the three-second hide.
            show(3000);
            handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
        }
    };

    private SeekBar.OnSeekBarChangeListener volumeListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            logger.debug("onStartTrackingTouch. progress={}", bar.getProgress());
            show(3600000);
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser)
                return;
            logger.debug("onProgressChanged. progress={}", progress);

            int volume = maxVolume * progress / 100;
            if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != volume) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            }
        }

        public void onStopTrackingTouch(SeekBar bar) {
            logger.debug("onStopTrackingTouch. progress={}", bar.getProgress());
            show(3000);
        }
    };

    private OnClickListener playPauseClick = new OnClickListener() {
        public void onClick(View v) {
            togglePlayPause();
            // Pushes the automatic hide three seconds past the tap.
            scheduleHide(3000);
        }
    };

    private OnClickListener prevClick = new OnClickListener() {
        public void onClick(View v) {
            if (controllerListener != null)
                controllerListener.onPrev();
            // The one-hour timeout keeps the controls up after an episode switch.
            show(3600000);
        }
    };

    private OnClickListener nextClick = new OnClickListener() {
        public void onClick(View v) {
            if (controllerListener != null)
                controllerListener.onNext();
            show(3600000);
        }
    };

    private OnClickListener unusedClick = new OnClickListener() {
        public void onClick(View v) {
            if (controllerListener != null) {
                ControllerListener listener = controllerListener;
            }
        }
    };

    /**
     * Pauses playback, then offers the current episode's qualities in a single-choice dialog with
     * the active one checked.
     */
    private OnClickListener qualityClick = new OnClickListener() {
        public void onClick(View v) {
            if (playList == null) {
                logger.warn("playlist is null.");
            } else {
                wasPlayingOnSeek = mediaPlayer.isPlaying();
                mediaPlayer.pause();

                final Qualities qualities = playList.currentEpisode.loader.qualities;
                CharSequence[] strQualityArray = qualities.getStrQualityArray();
                if (strQualityArray != null) {
                    Dialog dialog = new AlertDialog.Builder(context)
                            .setTitle("选择清晰度")
                            .setSingleChoiceItems(strQualityArray, qualities.getQualityIndex(), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    Quality quality = qualities.getQuality(which);
                                    // Choosing the active quality only closes the dialog. Choosing
                                    // a different one stores it, refreshes the button text and
                                    // tells the listener to reload.
                                    if (!quality.equals(playList.currentEpisode.loader.qualities.getQuality())) {
                                        qualities.setQuality(quality);
                                        updateQualityText();
                                        mediaPlayer.pause();
                                        hide();
                                        if (controllerListener != null)
                                            controllerListener.onQualityChanged();
                                    }
                                }
                            }).create();
                    dialog.setCanceledOnTouchOutside(true);
                    // Runs on every dismissal, both after a choice and after a tap outside, and
                    // resumes playback only if it was playing when the button was pressed.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (wasPlayingOnSeek)
                                mediaPlayer.start();
                        }
                    });
                    dialog.show();
                }
            }
            // Hides the controls whether or not a dialog was shown, including when the playlist is
            // null.
            hide();
        }
    };

    /**
     * Tests the event's x and y against the view's left, top, right and bottom, which are relative
     * to the view's parent; a null view gives false. The Rect is created once and reused.
     */
    public final boolean isTouchInView(MotionEvent e, View view) {
        if (view == null)
            return false;
        final int x = (int) e.getX();
        final int y = (int) e.getY();
        if (touchRect == null)
            touchRect = new Rect();
        touchRect.left = view.getLeft();
        touchRect.top = view.getTop();
        touchRect.right = view.getRight();
        touchRect.bottom = view.getBottom();
        return touchRect.contains(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        logger.debug("onTouchEvent");

        if (touchHandler != null)
            touchHandler.onTouchEvent(ev);

        // Always consumes touches, with or without a gesture handler, so they never reach views
        // under the overlay.
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        logger.debug("onTrackballEvent");
        show(3000);
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // True only for the first down event of a press; repeats and up events for the play keys
        // are still reported as handled but do nothing.
        boolean uniqueDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
        boolean handled = true;
        int keyCode = event.getKeyCode();

        // Headset hook, play/pause and space all toggle through the listener rather than calling
        // the player directly.
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_SPACE) {
            if (uniqueDown) {
                togglePlayPause();
                show(3000);
                if (playButton != null) {
                    playButton.requestFocus();
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            if (uniqueDown && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                updatePlayButton();
                show(3000);
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if (uniqueDown && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                updatePlayButton();
                show(3000);
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE
                || keyCode == KeyEvent.KEYCODE_CAMERA) {
            // don't show the controls for volume adjustment
            handled = super.dispatchKeyEvent(event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            if (uniqueDown) {
                hide();
            }
            // Returning false after hiding lets the activity still handle back and menu.
            handled = false;
        } else {
            // Any other key shows the controls and then goes through normal dispatch.
            show(3000);
            handled = super.dispatchKeyEvent(event);
        }

        return handled;
    }

    private void updateTitle(String title) {
        if (titleView != null && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    private void updateSourceUrl(String url) {
        if (sourceUrlView != null && !TextUtils.isEmpty(url)) {
            sourceUrlView.setText(url);
        }
    }

    /**
     * Reads mediaPlayer without a null check, so a player must be set before this runs.
     */
    private void updatePlayButton() {
        if (playButton != null) {
            if (mediaPlayer.isPlaying())
                playButton.setImageResource(getPauseImage());
            else
                playButton.setImageResource(getPlayImage());
        }
    }

    protected int getPauseImage() {
        return R.drawable.player_pause_selector;
    }

    protected int getPlayImage() {
        return R.drawable.player_play_selector;
    }

    /**
     * The listener does the actual toggle; the icon is then refreshed from the player's playing
     * state.
     */
    private void togglePlayPause() {
        if (controllerListener != null)
            controllerListener.onPlayPause();
        updatePlayButton();
    }

    /**
     * Overridden without calling super, so it changes only the play button, progress bar and
     * quality button, not this view's own enabled flag.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (playButton != null) {
            playButton.setEnabled(enabled);
        }
        if (progressBar != null) {
            progressBar.setEnabled(enabled);
        }
        updateQualityEnabled();
    }

    public void setTitle(String title) {
        updateTitle(title);
    }

    public void setSourceUrl(String url) {
        updateSourceUrl(url);
    }

    /**
     * 刷新播放器信息栏的标题和URL
     */
    public final void refreshInfo() {
        if (playList != null) {
            // The title uses episodeIndex exactly as stored in the playlist.
            updateTitle(String.format("第%d集", playList.episodeIndex));
            if (playList.currentEpisode != null)
                updateSourceUrl(playList.currentEpisode.item.url);
        }
    }

    public final void updateQualityEnabled() {
        if (playList == null || qualityButton == null)
            return;
        Episode2 episode = playList.currentEpisode;
        // Quality choice is enabled only when more than one quality exists.
        if (episode.loader.qualities != null && episode.loader.qualities.getQualityCount() > 1) {
            qualityButton.setEnabled(true);
        } else {
            qualityButton.setEnabled(false);
        }
    }

    public final void updateQualityText() {
        if (playList == null || qualityButton == null)
            return;
        Episode2 episode = playList.currentEpisode;
        qualityButton.setText(episode.loader.qualities.getStrQuality());
    }

    public void setQualityBtnVisibility(int visibility) {
        if (qualityButton != null)
            qualityButton.setVisibility(visibility);
    }

    public void setOnClickPannelListener(ControllerListener controllerListener) {
        this.controllerListener = controllerListener;
    }

    public interface ControllerListener {
        void onPlayPause();

        void onSeekFinished();

        void onSourceUrlClick();

        void onQualityChanged();

        void onNext();

        void onPrev();

        void onBack();
    }

    public interface MediaPlayerControl {
        void start();

        void seekTo(int pos);

        void pause();

        boolean isPlaying();

        boolean canPlay();

        int getBufferPercentage();

        int getCurrentPosition();

        int getDuration();
    }
}

/*
 * Shows an overlay for volume and brightness gestures on video, with an icon and a percent text,
 * then fades and hides it. The constructor works out how many pixels of vertical drag make one
 * volume step and one brightness percent, from the screen height and the music stream's maximum
 * volume. The public offset and level fields are left for gesture code to fill. showIndicator sets
 * the icon and text, shows the widget through handler message 1 and schedules fade message 0 500
 * ms later. Any fade already pending is dropped, so repeated calls keep the widget up, and the
 * fade-end listener hides it only when no newer fade is queued.
 */
package com.jalvelia.excalibur.widget;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.ui2.ToastUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//视频手势的音量和亮度
public class VoiceLightWidget extends LinearLayout {
    private static final Logger LOG = LoggerFactory.getLogger(VoiceLightWidget.class);

    /**
     * 百分比
     */
    private TextView percentageText;
    /**
     * 状态图标 （音量或者亮度等）
     */
    private ImageView statusIcon;

    /**
     * 渐变动画
     */
    private Animation fadeAnimation;

    public VoiceLightWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.voice_light_widget, this);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        int height = ToastUtil.getScreenHeight(context);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // 以屏幕高度的70%划分音量步长
        volumeStep = (int) (height * 0.7) / maxVolume;

        // One brightness percent per hundredth of the screen height, 19.2 px for a height of 1920.
        brightnessStep = (float) height / 100;

        fadeAnimation = new AlphaAnimation(1.0f, 0.5f);
        fadeAnimation.setInterpolator(new AccelerateInterpolator());
        fadeAnimation.setDuration(300);
        fadeAnimation.setAnimationListener(new HideAnimationListener());
    }

    /**
     * 控制音量,每步的step值
     */
    public int volumeStep;

    /**
     * 控制亮度,每个step的值
     */
    public float brightnessStep;

    /**
     * 音频管理器
     */
    public AudioManager audioManager;

    /**
     * 最大的音量 range  0..maxVolume
     */
    public int maxVolume;

    /** 音量和亮度手势尚未满一步的累计滑动距离 */
    public int volumeOffset;
    /**
     * A float, so that fractional brightness steps add up without loss.
     */
    public float brightnessOffset;

    /**
     * 进度 0-100
     */
    public float progressLevel;

    /**
     * 亮度 0-100
     */
    public int brightnessLevel;

    /**
     * 渐变隐藏动画
     */
    public final class HideAnimationListener implements Animation.AnimationListener {
        @Override
        public final void onAnimationStart(Animation animation) {
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            // The fade ends at half opacity, so the widget is hidden here, unless a new show, which
            // schedules the next fade, stopped it.
            if (!handler.hasMessages(0))
                setVisibility(View.GONE);
        }

    }

    @Override
    protected void onFinishInflate() {
        statusIcon = (ImageView) findViewById(R.id.status);
        percentageText = (TextView) findViewById(R.id.percentage);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    clearAnimation();
                    startAnimation(fadeAnimation);
                    break;
                case 1:
                    // show
                    // A fade still running is stopped, so the widget shows at full opacity.
                    clearAnimation();
                    setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * 获取屏幕亮度 [0.0, 1.0].
     */
    public static float getScreenBrightness(Context context) {
        // Stays 0 if the setting is missing, so the result is then 0.0.
        int brightness = 0;
        ContentResolver cr = context.getContentResolver();
        try {
            brightness = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // The system value runs 0 to 255, so 128 becomes about 0.502.
        return brightness / 255.0f;
    }


    /**
     * 显示音量或者亮度
     */
    @SuppressWarnings("deprecation")
    public final void showIndicator(int iconResource, int percentage) {
        statusIcon.setImageResource(iconResource);
        percentageText.setText(percentage + "%");
        // The show message is sent before the fade is rescheduled.
        handler.sendEmptyMessage(1);
        Message message = handler.obtainMessage(0);
        // Removes only fades already queued; the message just obtained is not queued yet, so it
        // survives and is sent below.
        handler.removeMessages(0);
        handler.sendMessageDelayed(message, 500);
    }


}

/*
 * Header for a movie detail screen. It inflates a fixed layout, exposes its title, play and source
 * controls to callers, and fills the score, year and source label from a Movie. BlurTask blurs a
 * poster bitmap off the main thread and sets the result as the header background; PosterListener
 * starts it and sets posterView once a poster bitmap arrives. All constructors chain into the
 * three-argument one, so child views are looked up once at creation.
 */
package com.jalvelia.excalibur.detail.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.data.Movie;
import com.jalvelia.excalibur.data.Source;
import com.jalvelia.excalibur.ui2.BlurUtil;

import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DetailHeader extends LinearLayout {
    private static final Logger logger = LoggerFactory.getLogger(DetailHeader.class);
    private View headerLayout;
    public ImageButton playButton;
    public Button sourceButton;
    public TextView titleView;
    public TextView updateInfoView;
    /**
     * Package-private so PosterListener can set the poster bitmap directly.
     */
    ImageView posterView;
    private TextView scoreView;
    private TextView yearView;

    public DetailHeader(Context context) {
        this(context, null);
    }

    public DetailHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Inflated with attachToRoot true, so the layout's views become children of this header
        // and the findViewById calls below can reach them.
        layoutInflater.inflate(R.layout.detail_header, this, true);
        headerLayout = findViewById(R.id.rlayout_header);
        posterView = (ImageView) findViewById(R.id.iv_poster);
        titleView = (TextView) findViewById(R.id.tv_title);
        scoreView = (TextView) findViewById(R.id.tv_score);
        updateInfoView = (TextView) findViewById(R.id.tv_update_info);
        yearView = (TextView) findViewById(R.id.tv_year);
        playButton = (ImageButton) findViewById(R.id.btn_play);
        sourceButton = (Button) findViewById(R.id.btn_source);
    }

    public void setScore(Movie movie) {
        // A rating of exactly zero is taken as no score; otherwise one decimal place is shown,
        // e.g. 7.46 shows as 7.5.
        if (movie.ratings == 0.0f) {
            scoreView.setText("评分：暂无");
        } else {
            scoreView.setText(String.format("评分：%.01f", movie.ratings));
        }
    }

    public void setYear(Movie movie) {
        final Calendar calendar = Calendar.getInstance();
        // publishAt holds seconds; the long literal makes the product long, so a value like
        // 1,400,000,000 is not cut to int range. The year uses the device's default time zone.
        calendar.setTimeInMillis(movie.publishAt * 1000L);
        final int year = calendar.get(Calendar.YEAR);
        // A missing or zero publishAt shows the placeholder instead of the epoch year.
        if (movie.publishAt > 0) {
            yearView.setText(String.format("年份：%d", year));
        } else {
            yearView.setText("年份：未知");
        }
    }

    public final void updateSource(Movie movie, int currentIndex) {
        // With zero or one source there is nothing to switch to, so the button stops taking clicks
        // and gets no triangle.
        if (movie.sources.length <= 1) {
            sourceButton.setClickable(false);
        } else {
            Resources resources = getContext()
                    .getResources();
            Drawable drawable = resources.getDrawable(R.drawable.triangle);
            if (drawable != null) {
                sourceButton.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                int padding = resources.getDimensionPixelSize(R.dimen.detail_source_drawable_padding);
                // Clears left, top and bottom padding and sets the right padding to the negative
                // of the dimension, e.g. 6 px becomes -6.
                sourceButton.setPadding(0, 0, -padding, 0);
            }
        }
        final Source source = movie.getSource(currentIndex);
        // getSource can return null for the index; the label then keeps its previous text.
        if (source != null) {
            sourceButton.setText(source.getDisplayName());
        }
    }

    /**
     * Runs blur on a background thread and applies its result on the main thread in onPostExecute;
     * as an inner class it reaches the header's headerLayout.
     */
    final class BlurTask extends AsyncTask {
        private Bitmap source;

        @Override
        protected final Object doInBackground(Object[] params) {
            return blur();
        }

        @Override
        protected final void onPostExecute(Object result) {
            Bitmap bitmap = (Bitmap) result;
            if (bitmap != null) {
                headerLayout.setBackground(new BitmapDrawable(getResources(), bitmap));
            }
        }

        public BlurTask(Bitmap source) {
            this.source = source;
        }

        private Bitmap blur() {
            Bitmap result = null;
            try {
                result = BlurUtil.blur(source);
            } catch (Exception e) {
                logger.warn("blur bitmap error. e = {}", e.getMessage());
            }

            return result;
        }
    }
}

/*
 * Renders one featured movie row: a poster loaded over the network, a genre tag, a title and an
 * optional summary. setData can run again on a recycled row, so each part is overwritten or hidden
 * rather than left as it was.
 */
package com.jalvelia.excalibur.featured;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.data.Movie;
import com.jalvelia.excalibur.network.RequestManager;
import com.jalvelia.excalibur.ui2.ToastUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MovieItemView extends LinearLayout {

    // ----------------------------------------
    // OTHERS
    // ----------------------------------------
    private static final Logger logger = LoggerFactory.getLogger(MovieItemView.class);

    // ----------------------------------------
    // 成员定义
    // ----------------------------------------
    private NetworkImageView posterView;
    private TextView genreView;
    private TextView titleView;
    private TextView introView;

    // ----------------------------------------
    // 构造方法
    // ----------------------------------------
    public MovieItemView(Context context) {
        super(context, null, 0);
        LayoutInflater.from(getContext()).inflate(R.layout.featured_item, this, true);
        posterView = (NetworkImageView) findViewById(R.id.iv_poster);
        genreView = (TextView) findViewById(R.id.tv_tag);
        titleView = (TextView) findViewById(R.id.tv_title);
        introView = (TextView) findViewById(R.id.tv_intro);
    }

    // ----------------------------------------
    // 数据
    // ----------------------------------------
    public void setData(Movie movie) {
        // A null movie leaves whatever the row showed before.
        if (movie == null) {
            return;
        }

        posterView.setImageUrl(movie.poster, RequestManager.getInstance(getContext()).imageLoader);
        // The cast requires the poster's parent in the row layout to be a RelativeLayout.
        RelativeLayout.LayoutParams vlp = (RelativeLayout.LayoutParams) posterView.getLayoutParams();
        int[] posterSize = movie.getPosterSize();
        // With a positive size, the height is set as if the poster spans the screen width at its
        // own aspect ratio. For example, a 1080 px wide screen and posterSize {640, 360} give 1080
        // * 360 / 640 = 607 after integer division. Multiplying first keeps the ratio from
        // truncating to zero. A zero or negative size falls back to wrap content.
        if (posterSize[0] > 0 && posterSize[1] > 0) {
            vlp.height = ToastUtil.getScreenWidth(getContext()) * posterSize[1] / posterSize[0];

        } else {
            vlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        posterView.setLayoutParams(vlp);

        genreView.setText(movie.genre);
        titleView.setText(movie.title);

        // VISIBLE is set explicitly because a recycled row may still have the summary hidden.
        if (!TextUtils.isEmpty(movie.summary)) {
            introView.setText(movie.summary);
            introView.setVisibility(VISIBLE);

        } else {
            introView.setVisibility(GONE);
        }
    }
}

/*
 * Grid cell for one movie. It inflates its layout once; setData shows the poster through the
 * shared ImageLoader and the title, plus the rating to one decimal place when it is above zero.
 */
package com.jalvelia.excalibur.category.channel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.data.Movie;
import com.jalvelia.excalibur.network.RequestManager;

/**
 * 网格列表项布局.
 * MovieItemView
 */
public final class MovieItemView extends RelativeLayout {

    /** 封面图片视图. */
    private NetworkImageView poster;

    /** 标题视图. */
    private TextView title;

    /** 评分视图. */
    private TextView score;

    /**
     * 构造函数.
     *
     * @param context 上下文
     */
    public MovieItemView(Context context) {
        super(context, null, 0);
        initialize(context);
    }

    /**
     * 控件初始化.
     *
     * @param context 上下文
     */
    private void initialize(Context context) {
        // With attachToRoot set to true, this layout becomes the parent of the inflated views, so
        // the findViewById calls below can reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.channel_item, this, true);
        poster = (NetworkImageView) findViewById(R.id.iv_poster);
        title = (TextView) findViewById(R.id.tv_title);
        score = (TextView) findViewById(R.id.tv_score);
    }

    /**
     * 设置数据.
     *
     * @param movie 数据对象
     */
    public void setData(Movie movie) {
        // A null movie leaves the cell showing whatever it was last bound to.
        if (movie != null) {
            ImageLoader imageLoader = RequestManager.getInstance(getContext()).imageLoader;
            poster.setImageUrl(movie.poster, imageLoader);
            title.setText(movie.title);

            // A rating of 0 or below, or NaN (for which the comparison is false), hides the score.
            // The else branch also keeps a recycled cell from showing the previous movie's score.
            if (movie.ratings > 0f) {
                // Prints one decimal digit, for example 8.46 becomes "8.5". String.format uses the
                // default locale, so the separator can be a comma.
                score.setText(String.format("%.01f", movie.ratings));
                score.setVisibility(View.VISIBLE);
            } else {
                score.setVisibility(View.GONE);
            }
        }
    }

}

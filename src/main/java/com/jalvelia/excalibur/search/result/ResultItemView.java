/*
 * Displays one movie as a row with its poster, title, rating and release year. The poster loads
 * through the shared image loader. Placeholder text appears when the rating or publish time is not
 * positive.
 */
package com.jalvelia.excalibur.search.result;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.data.Movie;
import com.jalvelia.excalibur.network.RequestManager;

import java.util.Calendar;

public final class ResultItemView extends LinearLayout {

    private NetworkImageView posterView;
    private TextView titleView;
    private TextView scoreView;
    private TextView yearView;

    public ResultItemView(Context context) {
        super(context, null, 0);
        LayoutInflater.from(getContext()).inflate(R.layout.search_result_item,
                this, true);

        posterView = (NetworkImageView)findViewById(R.id.iv_poster);

        titleView = (TextView)findViewById(R.id.tv_title);

        scoreView = (TextView)findViewById(R.id.tv_score);

        yearView = (TextView)findViewById(R.id.tv_year);
    }

    public void setData(Movie movie) {
        // A null movie leaves every field showing what it showed before.
        if (null == movie) {
            return;
        }

        posterView.setImageUrl(movie.poster,
                RequestManager.getInstance(getContext()).imageLoader);

        titleView.setText(movie.title);

        setScore(movie);
        setYear(movie);
    }

    private void setScore(Movie movie) {
        if (movie.ratings > 0) {
            // %.01f gives one decimal place, so a rating of 8.46 shows as 8.5.
            scoreView.setText(String.format("评分：%.01f", movie.ratings));
        } else {
            scoreView.setText("评分：暂无");
        }
    }

    private void setYear(Movie movie) {
        Calendar cal = Calendar.getInstance();
        // publishAt is read as seconds. The long literal 1000L makes the millisecond product a
        // long, so it cannot overflow int.
        cal.setTimeInMillis(movie.publishAt * 1000L);
        // The year follows the device's default time zone.
        int year = cal.get(Calendar.YEAR);

        // A missing or zero publish time shows the placeholder.
        if (movie.publishAt > 0) {
            yearView.setText(String.format("年份：%d", year));
        } else {
            yearView.setText("年份：未知");
        }
    }
}

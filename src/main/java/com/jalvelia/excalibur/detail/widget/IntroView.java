/*
 * Shows a movie's cast, directors and synopsis, each falling back to a placeholder when its data
 * is empty; setData fills all three views at once.
 */
package com.jalvelia.excalibur.detail.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.data.Movie;
import com.jalvelia.excalibur.ui2.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IntroView extends LinearLayout {
    private static final Logger logger = LoggerFactory.getLogger(IntroView.class);

    private TextView actorsView;
    private TextView directorsView;
    private TextView introView;

    public IntroView(Context context) {
        super(context, null, 0);

        LayoutInflater.from(getContext()).inflate(R.layout.intro_view, this, true);
        actorsView = (TextView) findViewById(R.id.tv_actors);
        directorsView = (TextView) findViewById(R.id.tv_directors);
        introView = (TextView) findViewById(R.id.tv_intro);
    }

    public void setData(Movie movie) {
        // A null movie leaves whatever the views showed before.
        if (movie != null) {
            // Names are joined with single spaces; an empty result shows the unknown label
            // instead.
            String str = Utils.join(" ", movie.actors);
            if (!TextUtils.isEmpty(str)) {
                actorsView.setText(String.format("声优：%s", str));
            } else {
                actorsView.setText("声优：未知");
            }
            str = Utils.join(" ", movie.directors);
            if (!TextUtils.isEmpty(str)) {
                directorsView.setText(String.format("监督：%s", str));
            } else {
                directorsView.setText("监督：未知");
            }
            // TextUtils.isEmpty treats both null and an empty string as missing, so either shows
            // the no-introduction text.
            if (!TextUtils.isEmpty(movie.intro)) {
                introView.setText(movie.intro);
            } else {
                introView.setText("暂无介绍");
            }
        }
    }
}

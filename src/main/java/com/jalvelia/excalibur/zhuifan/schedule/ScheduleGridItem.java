/*
 * A clickable poster cell for one movie. bindMovie fills the poster, title and update text, and
 * hides the cell when the movie is null. It colors the update text red when the movie's updatedAt
 * is after midnight two days before the given date; a date of 0 or less always gives grey.
 * Clicking opens the detail screen for the bound movie.
 */
package com.jalvelia.excalibur.zhuifan.schedule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.data.Movie;
import com.jalvelia.excalibur.detail.DetailActivity;
import com.jalvelia.excalibur.network.RequestManager;

import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScheduleGridItem extends RelativeLayout implements
		View.OnClickListener {

	private static final Logger logger = LoggerFactory
			.getLogger(ScheduleGridItem.class);

	private NetworkImageView poster;
	private TextView title;
	private TextView updateInfo;

	private Movie movie;

	public ScheduleGridItem(Context context) {
		this(context, null);
	}

	public ScheduleGridItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScheduleGridItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater.from(getContext()).inflate(R.layout.schedule_grid_item,
				this, true);
		poster = (NetworkImageView) findViewById(R.id.iv_poster);
		title = (TextView) findViewById(R.id.tv_title);
		updateInfo = (TextView) findViewById(R.id.tv_update_info);

		setClickable(true);
		setOnClickListener(this);
	}

	public void setData(Movie movie) {
		// Passing date 0 skips the recency check, so the update text is always grey.
		bindMovie(movie, 0);
	}

	public final void bindMovie(Movie movie, long date) {
		this.movie = movie;
		
		if (movie == null) {
			setVisibility(GONE);
			return;
		}

		poster.setImageUrl(movie.poster, RequestManager.getInstance(
				getContext()).imageLoader);
		title.setText(movie.title);
		updateInfo.setText(movie.getUpdateInfo());
		
		if (date > 0) {
			long updatedAt = movie.updatedAt;

			Calendar calendar = Calendar.getInstance();
			// updatedAt and date are in seconds, hence the scaling to milliseconds.
			calendar.setTimeInMillis(updatedAt * 1000L);

			// highlight movies updated since midnight two days before the given date
			Calendar now = Calendar.getInstance();
			now.setTimeInMillis(date * 1000L);
			// Example: a date on a Wednesday afternoon gives a cutoff of Monday 00:00:00 in the
			// default time zone.
			now.add(Calendar.DATE, -2);
			now.set(Calendar.HOUR_OF_DAY, 0);
			now.set(Calendar.MINUTE, 0);
			now.set(Calendar.SECOND, 0);
			if (calendar.getTimeInMillis() > now.getTimeInMillis()) {
				updateInfo.setTextColor(0xfff52436);
			} else {
				updateInfo.setTextColor(0xff9e9e9e);
			}
		} else {
			updateInfo.setTextColor(0xff9e9e9e);
		}

		// Visibility is reset because a recycled cell may have been hidden by an earlier null
		// movie.
		setVisibility(VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Clicks before any movie is bound, or after a null bind, do nothing.
		if (movie == null)
			return;

		DetailActivity.start(getContext(), movie.id);
	}
}

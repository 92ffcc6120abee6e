/*
 * Draws one play record row with a network poster, the title and a line saying how far playback
 * got. setData fills the row from a PlayRecord, and setPlayEpisode picks the progress text from
 * whether the record is finished, whether it has one episode or several, and how many hours and
 * minutes were watched.
 */
package com.jalvelia.excalibur.playrecord;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.model.PlayRecord;
import com.jalvelia.excalibur.network.RequestManager;

public final class PlayRecordItemView extends LinearLayout {

	private NetworkImageView poster;
	private TextView titleView;
	private TextView episodeView;

	public PlayRecordItemView(Context context) {
		// The layout is inflated into this view with attachToRoot true, so the finds below search
		// the inflated children.
		super(context, null, 0);

		LayoutInflater.from(getContext()).inflate(R.layout.play_record_item,
				this, true);

		poster = (NetworkImageView) findViewById(R.id.iv_poster);
		titleView = (TextView) findViewById(R.id.tv_title);
		episodeView = (TextView) findViewById(R.id.tv_play_episode);
	}

	public final void setData(PlayRecord record) {
		// A null record leaves the row showing whatever it showed before, which matters when the
		// adapter reuses a row.
		if (record != null) {
			// The poster address is built from movieId alone, one image per movie.
			String url = String.format("http://api.anime.example/images/movies/%d.jpg", record.movieId);
			this.poster.setImageUrl(url, RequestManager.getInstance(getContext()).imageLoader);
			this.titleView.setText(record.name);
			this.setPlayEpisode(record);
		}
	}

	private void setPlayEpisode(PlayRecord record) {
		String text;
		// A finished single-episode record gets a plain completed text, and one with several
		// episodes names the episode number.
		if (record.isFinished()) {
			if (record.totalEpisode == 1) {
				text = "观看完成";
			} else {
				text = String.format("第%1$d集观看完成", record.episode);
			}
		} else {
			// The position is in milliseconds, so 5,430,000 becomes 5430 seconds and 90 minutes,
			// which gives hour 1 and minute 30.
			int hour = record.position / 1000 / 60 / 60;
			int minute = record.position / 1000 / 60 % 60;
			if (record.totalEpisode == 1) {
				if (hour > 0) {
					text = String.format("观看至%1$d小时%2$d分钟", hour, minute);
				} else {
					// With hour 0 and minute 0, less than 60,000 ms was watched, and the row gets
					// the under-one-minute text.
					if (minute > 0) {
						text = String.format("观看至%1$d分钟", minute);
					} else {
						text = "观看少于1分钟";
					}
				}
			} else {
				// Multi-episode records use the same hour and minute split but put the episode
				// number before the time.
				if (hour > 0) {
					text = String.format("观看至第%1$d集至%2$d小时%3$d分钟",
							record.episode, hour, minute);
				} else {
					if (minute > 0) {
						text = String.format("观看至第%1$d集至%2$d分钟",
								record.episode, minute);
					} else {
						text = String.format("观看至第%1$d集少于1分钟", record.episode);
					}
				}
			}
		}
		episodeView.setText(text);
	}
}

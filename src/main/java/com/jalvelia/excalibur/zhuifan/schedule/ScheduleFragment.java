/*
 * Shows the weekly release schedule. Once the activity exists, loadData queues a Volley Gson
 * request, sorts the returned movies by weekday in a week starting two days before the response's
 * date, groups them into two-movie rows via buildRows, and hands them to the ScheduleAdapter.
 * buildRows also sets selectedPosition, which the response handler then scrolls to; errors call
 * showEmpty instead.
 */
package com.jalvelia.excalibur.zhuifan.schedule;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.data.Movie;
import com.jalvelia.excalibur.data.MovieList;
import com.jalvelia.excalibur.data.PaginatedData;
import com.jalvelia.excalibur.network.GsonRequest;
import com.jalvelia.excalibur.network.RequestManager;
import com.jalvelia.excalibur.ui.BaseFragment;
import com.jalvelia.excalibur.ui2.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScheduleFragment extends BaseFragment {

	private static final Logger logger = LoggerFactory
			.getLogger(ScheduleFragment.class);

	/**
	 * Indexed by weekday minus one, so weekday values must run 1 to 7, with 1 mapping to the first
	 * name.
	 */
	private static final String[] WEEKDAY_NAMES = { "周日", "周一", "周二", "周三",
			"周四", "周五", "周六" };
	static final int DAYS_PER_WEEK = 7;

	/**
	 * Groups the sorted movies two per row; the first row of each weekday
	 * carries the weekday title, and today's first row is highlighted.
	 */
	private List<ScheduleRow> buildRows(List movies, int today) {
		List<ScheduleRow> rows = new ArrayList<ScheduleRow>();

		// currDay starts at -1 so the first movie always opens a new weekday group.
		int weekDay, currDay = -1;
		int index = 0;

		ScheduleRow row = null;
		Movie movie;
		for (int idx = 0, n = movies.size(); idx < n; ++idx) {
			movie = (Movie) movies.get(idx);
			weekDay = Utils.getDayOfWeek(movie.publishAt);
			if (weekDay != currDay) {
				currDay = weekDay;
				index = 0;
			}
			// An even index within a day opens a new row and an odd one fills its right slot, so a
			// day with 3 movies yields rows (m1, m2) and (m3, empty).
			if (index % 2 == 0) {
				row = new ScheduleRow();
				row.sectionTitle = index == 0 ? WEEKDAY_NAMES[weekDay - 1]
						: null;
				row.leftMovie = movie;

				rows.add(row);

				if (index == 0 && weekDay == today) {
					// Remembers today's title row so the list can scroll to it; the field keeps
					// its earlier value if today has no movies.
					selectedPosition = rows.size() - 1;
					row.highlighted = true;
				}
			} else {
				row.rightMovie = movie;
			}
			++index;
		}

		return rows;
	}

	private ListView listView;
	private ScheduleAdapter adapter;

	private int selectedPosition = 0;

	public ScheduleFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		return inflater.inflate(R.layout.fragment_schedule,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		listView = (ListView) getViewById(R.id.listview);
		adapter = new ScheduleAdapter(getActivity());
		listView.setAdapter(adapter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadData();
	}

	@Override
	protected final View getStateView() {
		return listView;
	}

	@Override
	protected final void loadData() {

		GsonRequest<MovieList> request = new GsonRequest<MovieList>(
				"http://api.anime-schedule.example/data/schedules.json", MovieList.class,
				new Response.Listener<MovieList>() {
					@Override
					public final void onResponse(MovieList response) {
						logger.debug("onResponse.");

						PaginatedData page = response.data;
						// A missing items array becomes an empty list, which buildRows turns into
						// no rows.
						List movies = page.items != null ? Arrays.asList(page.items) : new ArrayList();
						final int today = Utils.getDayOfWeek(page.date);

						// order by weekday, starting two days before today
						Collections.sort(movies, new Comparator() {
							@Override
							public final int compare(Object lhs, Object rhs) {
								Movie a = (Movie) lhs;
								Movie b = (Movie) rhs;
								int aIdx = Utils.getDayOfWeek(a.publishAt);
								int bIdx = Utils.getDayOfWeek(b.publishAt);

								// Worked example: today 2 gives startDay 0, wrapped to 7; days 1
								// to 6 then map to 8 to 13 and day 7 stays 7, so day 7 sorts
								// first.
								int startDay = today - 2;
								if (startDay <= 0) {
									startDay += DAYS_PER_WEEK;
								}
								int aDiff = aIdx < startDay ? (aIdx + DAYS_PER_WEEK)
										: aIdx;
								int bDiff = bIdx < startDay ? (bIdx + DAYS_PER_WEEK)
										: bIdx;

								// Only the weekday is compared, and Collections.sort is stable, so
								// movies on the same day keep their response order.
								return aDiff - bDiff;
							}
						});

						List<ScheduleRow> rows = buildRows(movies, today);
						// An empty result leaves the previous rows showing, but date and selection
						// are still updated.
						if (rows.size() > 0) {
							adapter.rows.clear();
							adapter.rows.addAll(rows);
							adapter.notifyDataSetChanged();
						}
						adapter.date = page.date;
						listView.setSelection(selectedPosition);
						showContent();
					}
				}, new Response.ErrorListener() {
					@Override
					public final void onErrorResponse(VolleyError error) {
						logger.debug("onErrorResponse. error = {}",
								error.getMessage());
						showEmpty(2, 0);
					}
				});
		// The request goes through the shared RequestManager queue, built from the application
		// context.
		RequestManager.getInstance(getActivity().getApplicationContext()).addToQueue(request);
	}
}

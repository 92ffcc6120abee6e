/*
 * Backs a ListView with ScheduleRow items, two movies per row. getView reuses the passed-in
 * ScheduleRowView when there is one, hides the section title when it is empty, and binds both grid
 * items with the shared date so they can color recent updates. The fragment fills rows and sets
 * date directly, then calls notifyDataSetChanged.
 */
package com.jalvelia.excalibur.zhuifan.schedule;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public final class ScheduleAdapter extends BaseAdapter {

	private Context context;

	List<ScheduleRow> rows;
	long date;

	public ScheduleAdapter(Context context) {
		this.context = context;
		rows = new ArrayList<ScheduleRow>();
	}

	@Override
	public final int getCount() {
		return rows.size();
	}

	private ScheduleRow getRow(int position) {
		return rows.get(position);
	}

	@Override
	public final Object getItem(int position) {
		return getRow(position);
	}

	@Override
	public final long getItemId(int position) {
		// Ids are plain positions, so they change whenever the rows are replaced.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = new ScheduleRowView(context);
		}

		ScheduleRowView row = (ScheduleRowView) convertView;
		ScheduleRow data = getRow(position);
		if (data != null) {
			if (TextUtils.isEmpty(data.sectionTitle)) {
				row.titleView.setVisibility(View.GONE);
			} else {
				// Highlighted rows (today's first row) get a blue title, other titled rows a grey
				// one.
				if (data.highlighted) {
					row.titleView.setTextColor(0xff0092ff);
				} else {
					row.titleView.setTextColor(0xff666666);
				}
				row.titleView.setText(data.sectionTitle);
				row.titleView.setVisibility(View.VISIBLE);
			}
			row.leftItem.bindMovie(data.leftMovie,  date);
			row.rightItem.bindMovie(data.rightMovie,  date);
		}

		return convertView;
	}
}

/*
 * Inflates the schedule row layout into itself and keeps direct references to the section title
 * and both grid items, which ScheduleAdapter fills on each bind.
 */
package com.jalvelia.excalibur.zhuifan.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvelia.excalibur.R;

public final class ScheduleRowView extends LinearLayout{
	
	TextView titleView;
	ScheduleGridItem leftItem;
	ScheduleGridItem rightItem;

	public ScheduleRowView(Context context) {
		super(context, null, 0);

		LayoutInflater.from(getContext()).inflate(R.layout.schedule_line_item,
				this, true);
		
		titleView = (TextView) findViewById(R.id.tv_section_title);
		leftItem = (ScheduleGridItem) findViewById(R.id.schedule_griditem01);
		this.rightItem = (ScheduleGridItem) findViewById(R.id.schedule_griditem02);
	}
}

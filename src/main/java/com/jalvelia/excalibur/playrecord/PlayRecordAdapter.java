/*
 * Backs the play record list with a list of PlayRecord objects and draws each row as a
 * PlayRecordItemView. PlayRecordFragment fills and edits the list directly and then tells the
 * adapter to refresh.
 */
package com.jalvelia.excalibur.playrecord;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalvelia.excalibur.model.PlayRecord;

import java.util.ArrayList;
import java.util.List;

public final class PlayRecordAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Left package-private so PlayRecordFragment can clear, fill and remove from it, and after
	 * each change the caller must call notifyDataSetChanged.
	 */
	List<PlayRecord> records;

	public PlayRecordAdapter(Context context) {
		this.context = context;
		records = new ArrayList<>();
	}

	@Override
	public final int getCount() {
		return records.size();
	}

	@Override
	public final Object getItem(int position) {
		return getRecord(position);
	}

	public final PlayRecord getRecord(int position) {
		// Throws for a position outside the list, as List.get does.
		return records.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The row id is just the position, so ids shift when records are removed.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, and setData below overwrites its poster, title and
		// episode text.
		if (convertView == null) {
			convertView = new PlayRecordItemView(context);
		}
		((PlayRecordItemView) convertView).setData(getRecord(position));

		return convertView;
	}
}

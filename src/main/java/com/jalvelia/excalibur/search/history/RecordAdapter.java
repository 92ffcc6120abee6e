/*
 * Supplies HistoryItemView rows for the records in the package-visible records field.
 * HistoryFragment edits that field directly and must follow each change with notifyDataSetChanged.
 */
package com.jalvelia.excalibur.search.history;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalvelia.excalibur.model.SearchRecord;

import java.util.ArrayList;
import java.util.List;

public final class RecordAdapter extends BaseAdapter {

    private Context context;
    List<SearchRecord> records;

    public RecordAdapter(Context context) {
        this.context = context;
        this.records = new ArrayList<SearchRecord>();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return getRecord(position);
    }

    /**
     * The index counts records only, with no header offset, and an index outside the list throws.
     */
    public SearchRecord getRecord(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when records are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and only its text is rebound.
        if (null == convertView) {
            convertView = new HistoryItemView(context);
        }

        ((HistoryItemView)convertView).setData(getRecord(position));

        return convertView;
    }
}

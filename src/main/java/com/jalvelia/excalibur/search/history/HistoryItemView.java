/*
 * Displays one search record as a row. It inflates the record item layout into itself and keeps
 * the title view, which shows the record's keyword.
 */
package com.jalvelia.excalibur.search.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.model.SearchRecord;

public final class HistoryItemView extends LinearLayout {

    private TextView titleView;

    public HistoryItemView(Context context) {
        super(context, null, 0);
        LayoutInflater.from(getContext()).inflate(R.layout.search_record_item,
                this, true);

        titleView = (TextView)findViewById(R.id.tv_title);
    }

    public void setData(SearchRecord record) {
        // A null record leaves the row's previous text in place.
        if (null == record) {
            return;
        }
        titleView.setText(record.keyword);
    }
}

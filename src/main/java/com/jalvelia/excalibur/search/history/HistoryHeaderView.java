/*
 * Builds the header row for the history list from the record item layout. It gives that layout a
 * transparent background and a smaller, light gray "search history" title.
 */
package com.jalvelia.excalibur.search.history;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvelia.excalibur.R;

public final class HistoryHeaderView extends LinearLayout {

    public HistoryHeaderView(Context context) {
        super(context, null, 0);

        LayoutInflater.from(getContext()).inflate(R.layout.search_record_item,
                this, true);

        LinearLayout llContainer = (LinearLayout)findViewById(R.id.layout_container);
        llContainer.setBackgroundColor(Color.TRANSPARENT);

        TextView title = (TextView)findViewById(R.id.tv_title);
        title.setText("搜索历史");
        title.setTextColor(Color.LTGRAY);
        // setTextSize with a bare number is taken in scaled pixels.
        title.setTextSize(13);
    }
}

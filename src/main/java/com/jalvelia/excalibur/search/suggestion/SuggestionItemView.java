/*
 * A list row that inflates search_suggestion_item into itself and shows a movie's title. setData
 * ignores a null movie, so a reused row then keeps the title it showed last.
 */
package com.jalvelia.excalibur.search.suggestion;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.data.Movie;

public final class SuggestionItemView extends LinearLayout {

    private TextView titleView;

    public SuggestionItemView(Context context) {
        super(context, null, 0);

        // Passing true attaches the inflated layout to this LinearLayout, so tv_title can be found
        // on it directly.
        LayoutInflater.from(getContext()).inflate(R.layout.search_suggestion_item, this, true);
        titleView = (TextView) findViewById(R.id.tv_title);
    }

    public final void setData(Movie movie) {
        if (movie == null) {
            return;
        }

        titleView.setText(movie.title);
    }
}

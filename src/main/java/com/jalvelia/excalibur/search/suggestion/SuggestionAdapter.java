/*
 * Backs a list of movie suggestions. The list of movies is held in a package-visible field that
 * callers fill directly. Each row is a SuggestionItemView showing one movie, and a row the list
 * view hands back for reuse is refilled instead of built again.
 */
package com.jalvelia.excalibur.search.suggestion;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalvelia.excalibur.data.Movie;

import java.util.ArrayList;
import java.util.List;

public final class SuggestionAdapter extends BaseAdapter {

    private Context context;
    /**
     * Package-visible so SuggestionFragment can clear and refill it in place; it starts empty, so
     * getCount returns 0 until the first load.
     */
    List<Movie> movies;

    public SuggestionAdapter(Context context) {
        this.context = context;
        this.movies = new ArrayList<>();
    }

    @Override
    public final int getCount() {
        return movies.size();
    }

    public final Movie getMovie(int position) {
        return movies.get(position);
    }

    @Override
    public final Object getItem(int position) {
        return getMovie(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are just row positions, so after a refill the same id can point to a different
        // movie.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new SuggestionItemView(context);
        }
        SuggestionItemView itemView = (SuggestionItemView) convertView;
        itemView.setData(getMovie(position));
        return convertView;
    }
}

/*
 * Supplies ResultItemView rows for the movies in the package-visible movies field. ResultFragment
 * fills that field directly and then calls notifyDataSetChanged.
 */
package com.jalvelia.excalibur.search.result;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalvelia.excalibur.data.Movie;

import java.util.ArrayList;
import java.util.List;

public final class ResultAdapter extends BaseAdapter {

    private Context context;

    List<Movie> movies;

    public ResultAdapter(Context context) {
        this.context = context;
        this.movies = new ArrayList<Movie>();
    }

    @Override
    public int getCount() {
        return movies.size();
    }

    @Override
    public Object getItem(int position) {
        return getMovie(position);
    }

    /**
     * The index counts movies only, and an index outside the list throws.
     */
    public Movie getMovie(int position) {
        return movies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not values taken from the movies.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only ResultItemView rows are created here, so a recycled row can be cast and rebound.
        if (null == convertView) {
            convertView = new ResultItemView(context);
        }

        ((ResultItemView)convertView).setData(getMovie(position));

        return convertView;
    }
}

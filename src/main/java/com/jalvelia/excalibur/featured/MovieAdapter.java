/*
 * Feeds a list of movies to a ListView, building each row as a MovieItemView and reusing rows the
 * list hands back. The list is package-visible so the fragment can replace its contents in place
 * and then call notifyDataSetChanged.
 */
package com.jalvelia.excalibur.featured;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalvelia.excalibur.data.Movie;

import java.util.ArrayList;
import java.util.List;

public final class MovieAdapter extends BaseAdapter {

    // ----------------------------------------
    // 成员定义
    // ----------------------------------------
    private Context context;
    List<Movie> movies;

    // ----------------------------------------
    // 构造方法
    // ----------------------------------------
    public MovieAdapter(Context context) {
        this.context = context;
        movies = new ArrayList<Movie>();
    }

    // ----------------------------------------
    // 数据
    // ----------------------------------------
    public Movie getMovie(int position) {
        return movies.get(position);
    }

    // ----------------------------------------
    // 重写方法
    // ----------------------------------------
    @Override
    public int getCount() {
        return movies.size();
    }

    @Override
    public Object getItem(int position) {
        return getMovie(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids change when a reload reorders the items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new MovieItemView(context);
        }

        // The cast holds because this adapter only ever creates MovieItemView rows, so any
        // recycled convertView is one.
        MovieItemView movieItemView = (MovieItemView) convertView;
        movieItemView.setData(getMovie(position));

        return convertView;
    }
}

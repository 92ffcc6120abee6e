/*
 * Backs the movie grid of one channel tab. MovieListFragment appends each loaded page to movies,
 * and getView binds each position to a reused MovieItemView.
 */
package com.jalvelia.excalibur.category.channel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalvelia.excalibur.data.Movie;

import java.util.ArrayList;
import java.util.List;

/**
 * 网格列表适配器.
 * MovieAdapter
 */
public final class MovieAdapter extends BaseAdapter {

    private Context context;

    /** 电影列表. */
    List<Movie> movies;

    /**
     * 构造函数.
     *
     * @param context 上下文
     */
    public MovieAdapter(Context context) {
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

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; since items are only appended, an earlier movie keeps
        // its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new MovieItemView(context);
        }

        // A recycled view is cast without a check, which assumes the grid only gets back views
        // this adapter created.
        final MovieItemView itemView = (MovieItemView) convertView;
        itemView.setData(getMovie(position));
        return itemView;
    }

    /**
     * 获取指定位置的数据项.
     *
     * @param position 位置
     *
     * @return 数据项
     */
    public Movie getMovie(int position) {
        return movies.get(position);
    }

}

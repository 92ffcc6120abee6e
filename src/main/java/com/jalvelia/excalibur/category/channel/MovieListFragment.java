/*
 * Shows one channel's movies in one sort order as a paged grid. onCreate builds a URL format from
 * the template, the channel name and the order. loadData puts in the page number, queues the
 * request and advances page; the response appends items and stores totalPages. The loading flag
 * and the page counters are shared by loadData, its callbacks and the scroll listener, which asks
 * for the next page when scrolling stops at the last cell. Tapping a cell opens the detail screen
 * for that movie's id.
 */
package com.jalvelia.excalibur.category.channel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.data.Movie;
import com.jalvelia.excalibur.data.MovieList;
import com.jalvelia.excalibur.data.NameValue;
import com.jalvelia.excalibur.data.PaginatedData;
import com.jalvelia.excalibur.detail.DetailActivity;
import com.jalvelia.excalibur.network.GsonRequest;
import com.jalvelia.excalibur.network.RequestManager;
import com.jalvelia.excalibur.ui.BaseFragment;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 频道影片列表页.
 * MovieListFragment
 */
public class MovieListFragment extends BaseFragment {

    private static final Logger log = LoggerFactory.getLogger(MovieListFragment.class);

    private GridView gridView;

    /** 电影网格列表适配器. */
    private MovieAdapter adapter;

    /** 网络请求URL格式字符串. */
    private String urlFormat;

    /** 下一次请求的分页页码. */
    private int page = 1;

    /** 总页码数. */
    private int totalPages = 1;

    /** 请求中标志. */
    private boolean loading = false;

    /** 电影列表项的点击事件监听器. */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Movie movie = adapter.getMovie(position);
            DetailActivity.start(getActivity(), movie.id);
        }
    };

    /** 滚动监听器. */
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // With an empty adapter, endPosition is -1, so any idle scroll qualifies; loadData's
            // own checks decide whether a request goes out.
            final int endPosition = adapter.getCount() - 1;
            // Only the idle state triggers a load, so a fling asks at most once, after it settles.
            if (scrollState == SCROLL_STATE_IDLE && gridView.getLastVisiblePosition() >= endPosition) {
                loadData();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            // do nothing
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All three arguments are required; a missing name_value makes nameValue.name throw.
        String templateUrl = getArguments().getString("template_url");
        NameValue nameValue = (NameValue) getArguments().getSerializable("name_value");
        String order = getArguments().getString("order");
        // 保留 %d 作为页码占位符
        urlFormat = String.format("%s/%s/pages/%s.json", String.format(templateUrl, nameValue.name),
                order, "%d");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_channel, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        hideDivider();
        gridView = (GridView) getViewById(R.id.gridview);
        gridView.setOnItemClickListener(onItemClickListener);
        gridView.setOnScrollListener(onScrollListener);

        adapter = new MovieAdapter(getActivity());
        gridView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first page is requested only after onViewCreated has created the grid and adapter.
        loadData();
    }

    @Override
    protected final View getStateView() {
        return gridView;
    }

    @Override
    protected final void loadData() {
        // After page 3 of 3 succeeds, page is 4 and totalPages is 3, so every later scroll returns
        // here without a request.
        if (loading || page > totalPages) {
            log.debug("loading or it's end. mLoading = {}, page = {}", loading, page);
            return;
        }

        final String requestUrl = String.format(urlFormat, page);
        log.debug("load data. url = {}", requestUrl);

        RequestManager requestManager = RequestManager.getInstance(getActivity()
                .getApplicationContext());
        GsonRequest request = new GsonRequest<MovieList>(requestUrl, MovieList.class,
                new Response.Listener<MovieList>() {
                    @Override
                    public void onResponse(MovieList movieList) {
                        log.debug("onResponse.");
                        // Cleared first, so the next idle scroll can ask for the following page.
                        loading = false;
                        PaginatedData<Movie> paginatedData = movieList.data;
                        List<Movie> items = paginatedData.items != null ? Arrays.asList(paginatedData.items) : null;
                        // Items are appended after earlier pages; an empty page adds nothing but
                        // still updates totalPages.
                        if (items != null && items.size() > 0) {
                            adapter.movies.addAll(items);
                            adapter.notifyDataSetChanged();
                        }
                        // If the server reports 0, page (already at least 2) exceeds it, and
                        // further loads stop.
                        totalPages = paginatedData.totalPages;
                        showContent();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        log.debug("onErrorResponse. error = {}", error.getMessage());
                        loading = false;
                        // page was advanced when the request was queued, so stepping back makes
                        // the next loadData ask for the same page again: requesting page 2 sets
                        // page to 3, and an error returns it to 2.
                        page--;
                        // Any failed page, first or later, switches to the empty state.
                        showEmpty(2, 0);
                    }
                });
        requestManager.addToQueue(request);
        // Set in the same main-thread call that queued the request, so the callbacks, which Volley
        // posts to the main thread, always see these updates already made.
        loading = true;
        page++;
    }

}

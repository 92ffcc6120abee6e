/*
 * Runs a movie search for the keyword in its arguments and lists the matches, each opening a
 * detail screen when tapped. onCreate reads the keyword, and onViewCreated copies it into the
 * toolbar's search field and wires up the list. onActivityCreated then calls loadData, which
 * queues the search request and records the keyword in search history. The request's callbacks
 * fill the adapter's movies list and update the empty view.
 */
package com.jalvelia.excalibur.search.result;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.model.SearchRecord;
import com.jalvelia.excalibur.data.Movie;
import com.jalvelia.excalibur.data.MovieList;
import com.jalvelia.excalibur.detail.DetailActivity;
import com.jalvelia.excalibur.network.GsonRequest;
import com.jalvelia.excalibur.network.RequestManager;
import com.jalvelia.excalibur.ui.BaseFragment;
import com.jalvelia.excalibur.ui2.Utils;
import com.jalvelia.excalibur.widget.SearchEditText;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResultFragment extends BaseFragment {

    private static final Logger logger = LoggerFactory.getLogger(ResultFragment.class);

    ListView listView;
    private ResultAdapter adapter;

    private String keyword;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // This list has no header, so the position indexes the adapter directly.
            Movie movie = adapter.getMovie(position);
            DetailActivity.start(getActivity(), movie.id);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new ResultAdapter(getActivity());
        // The "keyword" argument is required, because later steps call methods on it.
        // HistoryFragment supplies it.
        keyword = getArguments().getString("keyword");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_search_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // set search text
        Toolbar toolbar = getToolbar();

        // Only the toolbar's first SearchEditText child is updated. The cursor is placed after the
        // last character and the keyboard is hidden.
        for (int i=0; i<toolbar.getChildCount(); i++) {
            View v = toolbar.getChildAt(i);
            if (v instanceof SearchEditText) {
                ((SearchEditText)v).setSearchText(keyword);
                ((SearchEditText)v).setSelection(keyword.length());
                hideKeyboard(v);
                break;
            }
        }

        listView = (ListView)getViewById(R.id.listview);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(adapter);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadData();
    }

    @Override
    protected final View getStateView() {
        // This is null until onViewCreated has set listView.
        return listView;
    }

    @Override
    protected final void loadData() {
        // Encoding the keyword keeps spaces and reserved characters from breaking the query
        // string.
        final String url = String.format("http://api.movies.example/movies/search?keyword=%s",
                Utils.urlEncode(keyword));

        logger.debug("load data. search url = {}", url);

        GsonRequest<MovieList> gsonRequest = new GsonRequest<MovieList>(
                url, MovieList.class,
                new Response.Listener<MovieList>() {
                    @Override
                    public void onResponse(MovieList response) {
                        logger.debug("onResponse.");

                        // A missing items array counts as no matches. Either case leaves the
                        // current movies in place.
                        List<Movie> movies = response.data.items != null ? Arrays.asList(response.data.items) : null;
                        if (movies != null && movies.size() > 0) {
                            adapter.movies.clear();
                            adapter.movies.addAll(movies);
                            adapter.notifyDataSetChanged();
                        }

                        // The empty view is updated and the list is shown on every successful
                        // response, even one with no matches.
                        emptyView.setEmptyTips(R.string.no_search_result);
                        emptyView.updateState(3);

                        listView.setVisibility(View.VISIBLE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        logger.debug("onErrorResponse. error = {}", error.getMessage());
                        showEmpty(2, 0);
                    }
                }
        );
        RequestManager.getInstance(getActivity().getApplicationContext())
                .addToQueue(gsonRequest); // 发送请求

        // save search record
        SearchRecord record = SearchRecord.findOrCreateByKeyword(keyword);
        // The record is saved right after queuing, so the keyword enters history even if the
        // request later fails.
        record.saveWithTimestamp();
    }
}

/*
 * Shows movie suggestions for a keyword passed in the fragment arguments, and opens a results
 * screen when one is tapped. onCreate makes the adapter and reads the keyword, and onViewCreated
 * binds the list view to that adapter. onActivityCreated then runs loadData, which queues a Volley
 * request; its success listener replaces the adapter's movies and refreshes the list. Tapping a
 * row passes that movie's title as the new keyword to ResultFragment.
 */
package com.jalvelia.excalibur.search.suggestion;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.data.Movie;
import com.jalvelia.excalibur.data.MovieList;
import com.jalvelia.excalibur.network.GsonRequest;
import com.jalvelia.excalibur.network.RequestManager;
import com.jalvelia.excalibur.search.result.ResultFragment;
import com.jalvelia.excalibur.ui.BaseFragment;
import com.jalvelia.excalibur.ui2.Utils;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SuggestionFragment extends BaseFragment {
    private static final Logger logger = LoggerFactory.getLogger(SuggestionFragment.class);

    private ListView listView;
    private SuggestionAdapter adapter;
    private String keyword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new SuggestionAdapter(getActivity());
        // getArguments() returns null when no arguments were set, and this line would then throw,
        // so the fragment must be created with a bundle holding "keyword".
        keyword = getArguments().getString("keyword");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_search_suggestion, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) getViewById(R.id.listview);
        listView.setOnItemClickListener(itemClickListener);

        // The adapter already exists from onCreate, so results loaded earlier show as soon as it
        // is attached.
        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading waits until here because loadData needs getActivity() to reach the request
        // queue.
        loadData();
    }

    @Override
    protected final void loadData() {
        // The keyword goes through Utils.urlEncode before it is put into the query string.
        String url = String.format("http://api.videoportal.example/movies/suggestions?keyword=%s", Utils.urlEncode(keyword));
        logger.debug("load data. suggestion url = {}", url);

        GsonRequest<MovieList> request = new GsonRequest<>(url, MovieList.class,
                new Response.Listener<MovieList>() {
                    @Override
                    public final void onResponse(MovieList response) {
                        logger.debug("onResponse.");
                        // response.data must be non-null here; a null items array becomes null
                        // rather than an empty list, so both cases are handled by the check below.
                        List items = response.data.items != null ? Arrays.asList(response.data.items) : null;
                        // An empty or missing result leaves the previous suggestions on screen
                        // instead of clearing them.
                        if (items != null && items.size() > 0) {
                            // The list is changed in place because the adapter reads this same
                            // list object; notifyDataSetChanged then makes the list view ask
                            // getCount and getView again.
                            adapter.movies.clear();
                            adapter.movies.addAll(items);
                            adapter.notifyDataSetChanged();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public final void onErrorResponse(VolleyError error) {
                        // Failures are only logged, and the list keeps what it showed before.
                        logger.debug("onErrorResponse. error = {}", error.getMessage());
                    }
                });

        RequestManager.getInstance(getActivity().getApplicationContext()).addToQueue(request);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            logger.debug("onItemClick. pos = {}", position);
            // The tapped movie's title is sent to ResultFragment under the same "keyword" key this
            // fragment reads in onCreate.
            Movie movie = adapter.getMovie(position);

            Bundle bundle = new Bundle();
            bundle.putString("keyword", movie.title);
            switchFragment(ResultFragment.class, bundle);
        }
    };
}

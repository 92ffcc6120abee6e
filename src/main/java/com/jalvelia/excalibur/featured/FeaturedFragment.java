/*
 * Shows a list of featured movies fetched as JSON and opens the matching screen when one is
 * tapped. The adapter is made in onCreate, attached in onViewCreated and filled by loadData from
 * onActivityCreated, so the list exists before getStateView is used. A response replaces the
 * adapter's items only when it holds at least one movie. A request error switches to the empty
 * state instead.
 */
package com.jalvelia.excalibur.featured;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.data.Movie;
import com.jalvelia.excalibur.data.MovieList;
import com.jalvelia.excalibur.detail.DetailActivity;
import com.jalvelia.excalibur.detail.web.WebDetailActivity;
import com.jalvelia.excalibur.network.GsonRequest;
import com.jalvelia.excalibur.network.RequestManager;
import com.jalvelia.excalibur.playrecord.PlayRecordActivity;
import com.jalvelia.excalibur.ui.BaseFragment;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeaturedFragment extends BaseFragment {

    // ----------------------------------------
    // OTHERS
    // ----------------------------------------
    private static final Logger logger = LoggerFactory.getLogger(FeaturedFragment.class);

    // ----------------------------------------
    // 成员定义
    // ----------------------------------------
    private ListView listView;
    private MovieAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Movie movie = adapter.getMovie(position);
            if (TextUtils.isEmpty(movie.url)) {
                return;
            }

            if (movie.url.startsWith("http://")) {
                WebDetailActivity.launch(getActivity(), movie.url, movie.genre);

            } else if (movie.url.startsWith("videosite://movies")) {
                // 影片 ID 为地址路径的最后一段；没有 ID 的链接不打开任何页面。
                try {
                    // A link whose last path segment is 123 opens detail for movie 123. A
                    // non-numeric segment, or none at all (parseInt rejects null), throws
                    // NumberFormatException and only logs a warning.
                    int movieId = Integer.parseInt(Uri.parse(movie.url).getLastPathSegment());
                    DetailActivity.start(getActivity(), movieId);
                } catch (NumberFormatException e) {
                    logger.warn("no movie id in link. url = {}", movie.url);
                }
            }
        }
    };

    // ----------------------------------------
    // 重写方法
    // ----------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new MovieAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_featured, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assigned here, before onActivityCreated calls loadData, since getStateView hands this
        // view to the base class.
        listView = (ListView) getViewById(R.id.lv_featured);
        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(Menu.NONE, 0, Menu.NONE, "播放记录")
                .setIcon(R.drawable.menu_play_record)
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No id check: any item that reaches this fragment opens the play record screen and is
        // reported as handled.
        PlayRecordActivity.start(getActivity());
        return true;
    }

    @Override
    protected final View getStateView() {
        return listView;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final void loadData() {
        // The raw GsonRequest type is why unchecked warnings are suppressed; the listener still
        // receives a parsed MovieList.
        GsonRequest request = new GsonRequest<MovieList>("http://api.videosite.example/data/1.1/featured.json",
                MovieList.class,
                new Response.Listener<MovieList>() {

                    @Override
                    public void onResponse(MovieList response) {
                        logger.debug("onResponse.");

                        // A null or empty items array leaves the current list untouched, yet
                        // showContent still runs. A refresh that returns nothing therefore keeps
                        // the old movies on screen.
                        List<Movie> movies = response.data.items != null ? Arrays.asList(response.data.items) : null;
                        if (movies != null && movies.size() > 0) {
                            adapter.movies.clear();
                            adapter.movies.addAll(movies);
                            adapter.notifyDataSetChanged();
                        }
                        showContent();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                logger.debug("onErrorResponse. error = {}", error.getMessage());

                showEmpty(2, 0);
            }
        });

        // Volley delivers the listener callbacks on the main thread after this method returns, so
        // the adapter is only changed from the UI thread.
        RequestManager.getInstance(getActivity().getApplicationContext()).addToQueue(request);
    }
}

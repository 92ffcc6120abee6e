/*
 * Loads one movie by the id in its arguments and shows it. BaseFragment first shows the loading
 * state, then loadData queues the request. On success the listener stores the movie, fills the
 * header, intro and episode list, and reveals the content; on failure it shows the failed state.
 * followRecord takes the source and episode from the movie's play record, chooseSource changes
 * them, and showSource pushes both to the header and the episode list. play opens the player that
 * the current source's playMode asks for, and onActivityResult rereads the record when a player
 * returns.
 */
package com.jalvelia.excalibur.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.data.Episode;
import com.jalvelia.excalibur.data.Movie;
import com.jalvelia.excalibur.data.MovieResponse;
import com.jalvelia.excalibur.detail.widget.DetailHeader;
import com.jalvelia.excalibur.detail.widget.EpisodesView;
import com.jalvelia.excalibur.detail.widget.IntroView;
import com.jalvelia.excalibur.detail.widget.PosterListener;
import com.jalvelia.excalibur.model.PlayRecord;
import com.jalvelia.excalibur.network.GsonRequest;
import com.jalvelia.excalibur.network.RequestManager;
import com.jalvelia.excalibur.player.PlayerActivity;
import com.jalvelia.excalibur.player.web.WebPlayerActivity;
import com.jalvelia.excalibur.ui.BaseFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A movie's detail: header, episodes of the current source and intro. Play and an episode tap
 * open the native player (playMode 0) or the web player (playMode 1).
 */
public class DetailFragment extends BaseFragment {

    private static final Logger logger = LoggerFactory.getLogger(DetailFragment.class);

    /**
     * Read once in onCreate and used only to build the request url.
     */
    private int movieId;
    /**
     * Assigned only by loadData's response listener; every handler below reads it.
     */
    private Movie movie;
    /** The current source, and the current episode's index (Episode.index) in it. */
    private int sourceIndex;
    private int episodeIndex;

    private View contentView;
    private DetailHeader header;
    private EpisodesView episodesView;
    private IntroView introView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key is the one DetailActivity.start puts; a missing key reads as 0.
        movieId = getArguments().getInt("movie_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = getViewById(R.id.ll_detail);
        header = (DetailHeader) getViewById(R.id.detail_header);
        // The episode list and intro are built in code and added to containers from the layout,
        // not inflated.
        episodesView = new EpisodesView(getActivity());
        ((ViewGroup) getViewById(R.id.fl_episodes)).addView(episodesView);
        introView = new IntroView(getActivity());
        ((ViewGroup) getViewById(R.id.sv_intro)).addView(introView);

        header.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
        // Set before updateSource, which leaves the button clickable only with several sources.
        header.sourceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseSource();
            }
        });
        episodesView.setOnEpisodeClickListener(new EpisodesView.OnEpisodeClickListener() {
            @Override
            public void onEpisodeClick(Episode episode, int position) {
                // Takes the episode's own index rather than the list position, so it matches the
                // indices Movie and PlayRecord use.
                episodeIndex = episode.index;
                play();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after super, which has already placed the empty view in its loading state over
        // contentView.
        loadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns before followRecord, so the source and episode kept here go to the native player
        // unchanged.
        if (resultCode == 102) {
            // The web player keeps no play record, so the native player takes the episode it had.
            PlayerActivity.launchPlayer(this, movie, sourceIndex, episodeIndex);
            return;
        }
        // Every other result rereads the play record so the header and episode list show what was
        // last played.
        followRecord();
        // Runs after followRecord, so the web player opens with the source and episode just read
        // from the record.
        if (resultCode == 101) {
            WebPlayerActivity.start(this, movie, sourceIndex, episodeIndex);
        }
    }

    @Override
    protected final View getStateView() {
        // Serves as BaseFragment's state view: hidden behind the empty view until showContent
        // reveals it.
        return contentView;
    }

    @Override
    protected final void loadData() {
        // The id fills the %d, so movie 42 requests the path movies/42.json.
        final String url = String.format("http://api.videosite.example/data/1.1/movies/%d.json", movieId);
        GsonRequest request = new GsonRequest<MovieResponse>(url,
                MovieResponse.class,
                new Response.Listener<MovieResponse>() {
                    @Override
                    public void onResponse(MovieResponse response) {
                        logger.debug("onResponse.");
                        // The movie is stored before showMovie and showContent, which both read
                        // it.
                        movie = response.data;
                        showMovie();
                        showContent();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        logger.debug("onErrorResponse. error = {}", error.getMessage());
                        // State 2 is the failed state with no tips; a tap on it reloads through
                        // BaseFragment's refresh listener.
                        showEmpty(2, 0);
                    }
                });
        RequestManager.getInstance(getActivity().getApplicationContext()).addToQueue(request);
    }

    /**
     * Fills the title, score, year and update info, starts the poster download through the shared
     * image loader, and ends with followRecord to pick the source and episode.
     */
    private void showMovie() {
        setFragmentTitle(movie.title);
        header.titleView.setText(movie.title);
        header.setScore(movie);
        header.setYear(movie);
        header.updateInfoView.setText(movie.getUpdateInfo());
        RequestManager.getInstance(getActivity().getApplicationContext()).imageLoader
                .get(movie.poster, new PosterListener(header));
        introView.setData(movie);
        followRecord();
    }

    /**
     * Selects the source and episode of the movie's play record, or source 0 and its first
     * episode when there is none.
     */
    private void followRecord() {
        PlayRecord record = PlayRecord.findByMovieId(movie.id);
        if (record != null) {
            // The record keeps the source itself, which is mapped back to its position in this
            // movie.
            sourceIndex = movie.indexOfSource(record.source);
            episodeIndex = record.episode;
        } else {
            sourceIndex = 0;
            // Without a record, playback starts at source 0's first episode.
            episodeIndex = movie.getFirstEpisodeIndex(0);
        }
        showSource();
    }

    private void showSource() {
        // The header is updated first, then the episode list gets that source's episodes and the
        // selection.
        header.updateSource(movie, sourceIndex);
        episodesView.adapter.episodes = movie.getEpisodes(sourceIndex);
        episodesView.adapter.setSelectedIndex(episodeIndex);
    }

    private void chooseSource() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.choose_source)
                .setSingleChoiceItems(movie.getSourceDisplayNames(), sourceIndex,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The dialog lists sources in the order of getSourceDisplayNames,
                                // so the item position is the source index.
                                sourceIndex = which;
                                // The episode stays when the new source has it, else its first.
                                if (!movie.episodeExist(which, episodeIndex)) {
                                    episodeIndex = movie.getFirstEpisodeIndex(which);
                                }
                                showSource();
                            }
                        })
                .show();
    }

    private void play() {
        // Only playMode 1 opens the web player; 0 and every other value open the native player.
        if (movie.getSource(sourceIndex).playMode == 1) {
            WebPlayerActivity.start(this, movie, sourceIndex, episodeIndex);
        } else {
            PlayerActivity.launchPlayer(this, movie, sourceIndex, episodeIndex);
        }
    }
}

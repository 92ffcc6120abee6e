/*
 * Shows one episode of a movie in a web page and can offer a play action that closes the screen
 * with a result code. onCreate looks up the episode and the source's play mode from the arguments
 * before WebFragment sets itself up. The play mode then decides whether the options menu gets the
 * play item.
 */
package com.jalvelia.excalibur.player.web;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.data.Episode;
import com.jalvelia.excalibur.data.Movie;
import com.jalvelia.excalibur.ui.WebFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebPlayerFragment extends WebFragment {

    private static final Logger LOG = LoggerFactory.getLogger(WebPlayerFragment.class);

    private int playMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These keys must match the extras put by WebPlayerActivity.start.
        Movie movie = (Movie) getArguments().getSerializable("movie");
        int sourceIndex = getArguments().getInt("source_index");
        int episodeIndex = getArguments().getInt("episode_index");

        Episode episode = movie.getEpisode(sourceIndex, episodeIndex);
        // When the indexes match no episode, no url is added, and the arguments go on to the base
        // class without one.
        if (episode != null) {
            getArguments().putString("url", episode.url);
            getArguments().putString("genre", episode.url);
        }
        // The play mode is read even when the episode is missing, so the source index has to be
        // valid.
        playMode = movie.getSource(sourceIndex).playMode;

        // The base onCreate is called last so that the url put above is already in the arguments
        // when it runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Only play mode 1 adds the play item, and any other mode leaves the menu without it.
        if (playMode == 1) {
            MenuItem item = menu.add(0, 0, 0, "播放");
            item.setIcon(R.drawable.web_play_icon);
            item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item selected here, not only the play item, sets result code 102 with no data and
        // then leaves the fragment.
        getActivity().setResult(102, null);
        exitFragment();
        return true;
    }

}

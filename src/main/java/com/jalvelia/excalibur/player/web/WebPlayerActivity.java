/*
 * Opens the web player screen for one episode of a movie, and its content is a WebPlayerFragment.
 * The starting fragment passes the movie and the source and episode indexes as extras under the
 * same keys that WebPlayerFragment reads from its arguments.
 */
package com.jalvelia.excalibur.player.web;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvelia.excalibur.data.Movie;
import com.jalvelia.excalibur.ui.ContentActivity;

public class WebPlayerActivity extends ContentActivity {

    public static void start(Fragment fragment, Movie movie, int sourceIndex, int episodeIndex) {
        Intent intent = new Intent(fragment.getActivity(), WebPlayerActivity.class);
        intent.putExtra("movie", movie);
        intent.putExtra("source_index", sourceIndex);
        intent.putExtra("episode_index", episodeIndex);
        // The screen is started for a result with request code 0, so the calling fragment's
        // onActivityResult runs when it closes, including after the 102 result set by the play
        // menu item.
        fragment.startActivityForResult(intent, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentFragment(WebPlayerFragment.class);
    }

}

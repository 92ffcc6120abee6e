/*
 * Shows PlayerFragment as its content, and launchPlayer starts it with what to play.
 */
package com.jalvelia.excalibur.player;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvelia.excalibur.data.Movie;
import com.jalvelia.excalibur.ui.ContentActivity;

public class PlayerActivity extends ContentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentFragment(PlayerFragment.class);
    }

    /**
     * Starts the player from a fragment with request code 0, so the result goes back to that
     * fragment. The movie and the source and episode indexes travel as the extras "movie",
     * "source_index" and "episode_index".
     */
    public static void launchPlayer(Fragment fragment, Movie movie,
            int sourceIndex, int episodeIndex) {
        Intent intent = new Intent(fragment.getActivity(), PlayerActivity.class);
        intent.putExtra("movie", movie);
        intent.putExtra("source_index", sourceIndex);
        intent.putExtra("episode_index", episodeIndex);
        fragment.startActivityForResult(intent, 0);
    }
}

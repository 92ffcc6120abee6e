/*
 * Opens the movie detail screen. Both start methods put the movie id under the "movie_id" extra,
 * ContentActivity passes the extras on as the fragment's arguments, and DetailFragment reads the
 * id from there.
 */
package com.jalvelia.excalibur.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvelia.excalibur.ui.ContentActivity;

/**
 * Hosts DetailFragment for the movie whose id arrives as the "movie_id" extra.
 */
public class DetailActivity extends ContentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A DetailFragment restored with the activity is kept, not replaced, so its state survives
        // recreation.
        setContentFragment(DetailFragment.class);
    }

    public static void start(Context context, int movieId) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("movie_id", movieId);
        context.startActivity(intent);
    }

    /**
     * Started for a result, so the fragment's onActivityResult runs when the detail closes.
     */
    public static void start(Fragment fragment, int movieId) {
        Intent intent = new Intent(fragment.getActivity(), DetailActivity.class);
        intent.putExtra("movie_id", movieId);
        // Request code 0 is not checked on return; DetailFragment.onActivityResult acts only on
        // the result code.
        fragment.startActivityForResult(intent, 0);
    }
}

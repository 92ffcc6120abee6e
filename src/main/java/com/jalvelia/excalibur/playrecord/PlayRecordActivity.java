/*
 * Opens the list of play records, and its content is a PlayRecordFragment. Other code starts it
 * through start with any Context, and it returns no result.
 */
package com.jalvelia.excalibur.playrecord;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalvelia.excalibur.ui.ContentActivity;

public class PlayRecordActivity extends ContentActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, PlayRecordActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentFragment(PlayRecordFragment.class);
    }
}

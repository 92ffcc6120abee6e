/*
 * Hosts SettingFragment as the content of a ContentActivity; the static start helper launches it
 * from a Context through an explicit Intent.
 */
package com.jalvelia.excalibur.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalvelia.excalibur.ui.ContentActivity;

public class SettingActivity extends ContentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentFragment(SettingFragment.class);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }
}

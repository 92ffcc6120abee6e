/*
 * A web fragment whose action bar carries a single refresh entry, always shown as an icon, that
 * reloads the current page.
 */
package com.jalvelia.excalibur.detail.web;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.jalvelia.excalibur.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RefreshableWebFragment extends com.jalvelia.excalibur.ui.WebFragment {
    private static final Logger logger = LoggerFactory
            .getLogger(RefreshableWebFragment.class);

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(0, 0, 0, "\u5237\u65B0").setIcon(
                R.drawable.refresh).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item id is checked, so any menu selection reaching this fragment reloads the page and
        // is reported as handled.
        webView.reload();
        return true;
    }
}

/*
 * Base activity for every screen. It inflates a layout with a toolbar, a divider and a fragment
 * container, and uses the toolbar as the action bar. It registers itself with ActivityStack for
 * its lifetime. Subclasses call setContentFragment to put their fragment in the container, with
 * the intent's extras as its arguments. Up finishes any screen except MainActivity, whose home
 * item falls through to the fragments.
 */
package com.jalvelia.excalibur.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.app.ActivityStack;
import com.jalvelia.excalibur.main.MainActivity;

/**
 * The base of every screen. A toolbar as the action bar (with the Up arrow on every
 * screen but the main one), the line under it, and one fragment below them.
 */
public class ContentActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public View divider;

    /**
     * Up leaves the screen; the main screen's drawer has the toolbar's navigation button.
     */
    private boolean upEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the toolbar and divider can be found.
        setContentView(R.layout.activity_content);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        divider = findViewById(R.id.divider);
        // Must precede getSupportActionBar, which then returns the toolbar's action bar.
        setSupportActionBar(toolbar);

        // Decided by type, so a subclass of MainActivity also gets no Up arrow.
        upEnabled = !(this instanceof MainActivity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(upEnabled);

        // Kept while it lives, so that the application can finish it when it ends.
        ActivityStack.getInstance().trackedActivities.put(this, true);
    }

    @Override
    protected void onDestroy() {
        // Removed before super, so the registry never holds a destroyed screen.
        ActivityStack.getInstance().trackedActivities.remove(this);
        super.onDestroy();
    }

    /**
     * Up is handled here, before the fragments' menus, which take any item as their own.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // On MainActivity the home item passes on to super and the fragments' menus.
        if (upEnabled && item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a new fragment of this class, with the intent's extras as its arguments. A fragment
     * of this class already there (restored with the activity) is kept.
     */
    protected void setContentFragment(Class fragmentClass) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment current = fragmentManager.findFragmentById(R.id.content_container);
        // A restored fragment of the same class is kept, so rotation does not replace it and lose
        // its state.
        if (current != null && current.getClass() == fragmentClass) {
            return;
        }
        // Extras may be null, and the fragment then has no arguments.
        Fragment fragment = Fragment.instantiate(this, fragmentClass.getName(), getIntent().getExtras());
        fragmentManager.beginTransaction().replace(R.id.content_container, fragment).commit();
    }
}

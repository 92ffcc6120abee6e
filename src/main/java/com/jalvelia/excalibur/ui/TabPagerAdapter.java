/*
 * Supplies a ViewPager's pages from three lists kept in step: titles, fragment classes and
 * arguments. addPage appends to all three and tells the pager. getItem creates a new fragment from
 * a class and its arguments at a position.
 */
package com.jalvelia.excalibur.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a tabbed pager, each a fragment of a class with its arguments and a
 * title for its tab, in the order added.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private final Context context;
    /**
     * Parallel lists: one position indexes the same page in all three.
     */
    private final List<String> titles = new ArrayList<String>();
    private final List<Class> fragmentClasses = new ArrayList<Class>();
    private final List<Bundle> arguments = new ArrayList<Bundle>();

    public TabPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;
    }

    public void addPage(String title, Class fragmentClass, Bundle args) {
        titles.add(title);
        fragmentClasses.add(fragmentClass);
        arguments.add(args);
        // Tells the pager that the count changed, so new tabs appear.
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when its manager has no fragment for the position
        // yet; afterwards it reuses the existing one.
        return Fragment.instantiate(context, fragmentClasses.get(position).getName(), arguments.get(position));
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}

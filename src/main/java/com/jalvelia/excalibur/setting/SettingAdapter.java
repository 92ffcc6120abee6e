/*
 * A list adapter over a plain list of setting entries. Each entry builds its own row view and
 * handles its own click, and rows appear in the order addItem received them.
 */
package com.jalvelia.excalibur.setting;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public final class SettingAdapter extends BaseAdapter {

    public interface Item {
        View createView();
        void onClick();
    }

    private final List<Item> items = new ArrayList<>();

    @Override
    public final int getCount() {
        return items.size();
    }

    public final Item getEntry(int position) {
        return items.get(position);
    }

    @Override
    public final Object getItem(int position) {
        return getEntry(position);
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Item entry = getEntry(position);
        // convertView is ignored and a new view is built on every call, so rows are never reused.
        return entry.createView();
    }

    public final void addItem(Item item) {
        items.add(item);
    }
}

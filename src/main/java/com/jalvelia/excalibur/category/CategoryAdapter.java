/*
 * Backs the category grid: it holds the NameValue items that CategoryFragment fills in place, and
 * binds each position to a reused CategoryItemView.
 */
package com.jalvelia.excalibur.category;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalvelia.excalibur.data.NameValue;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类网格列表适配器.
 * CategoryAdapter
 */
public final class CategoryAdapter extends BaseAdapter {

    private Context context;

    /** 分类数据项列表. */
    List<NameValue> items;

    /**
     * 构造函数.
     *
     * @param context 上下文
     */
    public CategoryAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<NameValue>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getNameValue(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id holds only while the list order stays the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new CategoryItemView(context);
        }

        // A recycled view is cast without a check, which assumes the grid only gets back views
        // this adapter created.
        final CategoryItemView itemView = (CategoryItemView) convertView;
        itemView.setData(getNameValue(position));
        return itemView;
    }

    /**
     * 获取指定位置的数据项.
     *
     * @param position 位置
     *
     * @return 数据项
     */
    public NameValue getNameValue(int position) {
        return items.get(position);
    }

}

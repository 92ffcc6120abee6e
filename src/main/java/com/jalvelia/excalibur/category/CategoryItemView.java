/*
 * Grid cell for one category. It inflates its layout into itself once at construction; setData
 * then shows an item's poster through the shared Volley ImageLoader, along with its label.
 */
package com.jalvelia.excalibur.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.data.NameValue;
import com.jalvelia.excalibur.network.RequestManager;

/**
 * 分类网格列表项布局.
 * CategoryItemView
 */
public final class CategoryItemView extends RelativeLayout {

    /** 封面图片视图. */
    private NetworkImageView poster;

    /** 标签视图. */
    private TextView label;

    /**
     * 构造函数.
     *
     * @param context 上下文
     */
    public CategoryItemView(Context context) {
        super(context, null, 0);
        initialize(context);
    }

    /**
     * 控件初始化.
     *
     * @param context 上下文
     */
    private void initialize(Context context) {
        // With attachToRoot set to true, this RelativeLayout becomes the parent of the inflated
        // views, so the findViewById calls below can reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.category_item, this, true);
        poster = (NetworkImageView) findViewById(R.id.iv_poster);
        label = (TextView) findViewById(R.id.tv_label);
    }

    /**
     * 设置数据.
     *
     * @param data 数据对象
     */
    public void setData(NameValue data) {
        // A null item leaves the cell showing whatever it was last bound to.
        if (data != null) {
            ImageLoader imageLoader = RequestManager.getInstance(getContext()).imageLoader;
            // On a recycled cell, NetworkImageView replaces the earlier image request with one for
            // this URL.
            poster.setImageUrl(data.poster, imageLoader);
            label.setText(data.label);
        }
    }

}

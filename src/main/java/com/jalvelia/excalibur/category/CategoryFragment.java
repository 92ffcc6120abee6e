/*
 * Shows all categories in a grid. Once the activity exists, it requests the category list, fills
 * the adapter with the returned items and keeps the returned page link template. Tapping a cell
 * opens ChannelContainerActivity with that template and the tapped item. templateUrl is set only
 * by a successful response, and only a response puts cells in the grid. A failed request switches
 * to the empty state. The single menu action opens search.
 */
package com.jalvelia.excalibur.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.category.channel.ChannelContainerActivity;
import com.jalvelia.excalibur.data.Category;
import com.jalvelia.excalibur.data.CategoryResponse;
import com.jalvelia.excalibur.data.NameValue;
import com.jalvelia.excalibur.network.GsonRequest;
import com.jalvelia.excalibur.network.RequestManager;
import com.jalvelia.excalibur.search.SearchActivity;
import com.jalvelia.excalibur.ui.BaseFragment;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 全部分类页面.
 * CategoryFragment
 */
public class CategoryFragment extends BaseFragment {

    private static final Logger log = LoggerFactory.getLogger(CategoryFragment.class);

    private GridView gridView;

    /** 分类网格列表适配器. */
    private CategoryAdapter adapter;

    /** 分类下频道和标签列表项点击的页面链接模板，对应从服务端返回的数据. */
    private String templateUrl;

    /** 频道和标签列表项的点击事件监听器. */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The grid reads its cells from this adapter, so the position is always an index into
            // adapter.items.
            NameValue nameValue = adapter.getNameValue(position);
            ChannelContainerActivity.launch(getActivity(), templateUrl, nameValue);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_category, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        gridView = (GridView) getViewById(R.id.gridview);
        gridView.setOnItemClickListener(onItemClickListener);

        // The adapter starts empty, so the grid draws no cells until loadData's response fills it.
        adapter = new CategoryAdapter(getActivity());
        gridView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onViewCreated, so gridView and adapter already exist when
        // the response callback uses them.
        loadData();
    }

    @Override
    protected final View getStateView() {
        return gridView;
    }

    @Override
    protected final void loadData() {
        final String requestUrl = "http://api.catalog.example/data/categories.json";

        RequestManager requestManager = RequestManager.getInstance(getActivity()
                .getApplicationContext());
        GsonRequest request = new GsonRequest<CategoryResponse>(requestUrl,
                CategoryResponse.class,
                new Response.Listener<CategoryResponse>() {
                    @Override
                    public void onResponse(CategoryResponse response) {
                        log.debug("onResponse.");
                        // The parsed body is expected to carry a data object; its link template is
                        // stored even when the item array is empty.
                        Category category = response.data;
                        templateUrl = category.pageLinkTemplate;
                        List<NameValue> items = category.items != null ? Arrays.asList(category.items) : null;
                        // A missing or empty item array leaves the previous cells in place. A
                        // non-empty one replaces them wholly: 12 old items and 8 new ones leave 8.
                        if (items != null && items.size() > 0) {
                            adapter.items.clear();
                            adapter.items.addAll(items);
                            adapter.notifyDataSetChanged();
                        }
                        // Content is shown after every successful response, including one with no
                        // items.
                        showContent();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        log.debug("onErrorResponse. error = {}", error.getMessage());
                        // A failed request switches to the empty state, and nothing here asks
                        // again.
                        showEmpty(2, 0);
                    }
                });
        // Volley runs the listener callbacks on the main thread, so they can change the adapter
        // and call notifyDataSetChanged directly.
        requestManager.addToQueue(request);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds one item with id 0, shown always as an action with the search icon.
        menu.add(0, 0, 0, "\u641c\u7d22").setIcon(R.drawable.search)
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The selected item is not checked, so any item routed here opens search.
        SearchActivity.start(getActivity());
        return true;
    }

}

/*
 * Lists stored search keywords under a header row, opens the result screen for a tapped keyword,
 * and lets a long press start a multi-select mode that deletes records. The fragment fills and
 * edits the adapter's records list directly and then calls notifyDataSetChanged. The header holds
 * list position 0, so list positions are reduced by one before they index the adapter. The adapter
 * is made in onCreate, attached to the list in onViewCreated and filled in onActivityCreated.
 */
package com.jalvelia.excalibur.search.history;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.model.SearchRecord;
import com.jalvelia.excalibur.search.result.ResultFragment;
import com.jalvelia.excalibur.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HistoryFragment extends BaseFragment {

    private static final Logger logger = LoggerFactory.getLogger(HistoryFragment.class);

    private ListView listView;
    private RecordAdapter adapter;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            logger.debug("onItemClick. pos = {}", position);
            // The header row opens nothing. Tapping position 3 reaches adapter index 2 below, and
            // that record's keyword goes to ResultFragment under the "keyword" argument.
            if (0 == position) {
                return;
            }

            // -1 because of header view
            SearchRecord record = adapter.getRecord(position-1);

            Bundle args = new Bundle();
            args.putString("keyword", record.keyword);
            switchFragment(ResultFragment.class, args);
        }
    };

    private AbsListView.MultiChoiceModeListener choiceModeListener =
            new AbsListView.MultiChoiceModeListener() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            logger.debug("onCreateActionMode.");
            // Returning true starts the contextual action mode with the delete menu shown.
            getActivity().getMenuInflater().inflate(R.menu.menu_delete, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            logger.debug("onPrepareActionMode.");
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            logger.debug("onActionItemClicked.");
            switch (item.getItemId()) {
                case R.id.menu_delete: {
                    List<SearchRecord> checkedRecords = new ArrayList<SearchRecord>();
                    SparseBooleanArray checkedItems = listView.getCheckedItemPositions();

                    // -1 because of header view
                    for (int i=0; i<checkedItems.size(); i++) {
                        // The array can keep positions that were unchecked with a false value, so
                        // only true entries are collected.
                        if (checkedItems.valueAt(i)) {
                            checkedRecords.add(adapter.getRecord(checkedItems.keyAt(i) - 1));
                        }
                    }

                    boolean isDeleted = false;

                    // All records are gathered before any is touched, so no index shifts while
                    // checked positions are still being read. Each one then has delete called and
                    // is removed from the in-memory list.
                    for (SearchRecord record : checkedRecords) {
                        record.delete();
                        if (adapter.records.contains(record)) {
                            adapter.records.remove(record);
                        }
                        isDeleted = true;
                    }

                    // The list is refreshed once, and only if something was removed.
                    if (isDeleted) {
                        adapter.notifyDataSetChanged();
                    }

                    break;
                }
            }
            // Any action item ends the mode, which clears the selection.
            mode.finish();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            logger.debug("onDestroyActionMode.");
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            logger.debug("onItemCheckedStateChanged.");

            // Checking the header has no record behind it, so the mode is closed instead.
            if (0 == position) {
                mode.finish();
                return;
            }

            // The count is read after this change, so it already includes the row just toggled.
            mode.setTitle("选中" + listView.getCheckedItemCount() + "个搜索记录");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new RecordAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_search_record, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView)getViewById(R.id.listview);
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(new HistoryHeaderView(getActivity()));
        listView.setOnItemClickListener(itemClickListener);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(choiceModeListener);
        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadData();
    }

    @Override
    protected final void loadData() {
        List<SearchRecord> records = SearchRecord.getAll();
        if (records != null && records.size() > 0) {
            adapter.records.clear();
            adapter.records.addAll(records);
            adapter.notifyDataSetChanged();
        }
    }
}

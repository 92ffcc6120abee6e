/*
 * Shows the saved play records in a list, where tapping a row opens that movie's detail screen and
 * a long press starts a selection mode for deleting records. Records come from PlayRecord.getAll
 * into the adapter's list, on first setup and again on every activity result. The actionMode field
 * is set while selection is active, and the click listener uses it to choose between opening
 * details and checking the row. Deletion reads the checked positions, deletes each record, removes
 * it from the adapter and refreshes the list once.
 */
package com.jalvelia.excalibur.playrecord;

import android.content.Intent;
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
import com.jalvelia.excalibur.detail.DetailActivity;
import com.jalvelia.excalibur.model.PlayRecord;
import com.jalvelia.excalibur.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayRecordFragment extends BaseFragment {

    private static final Logger LOG = LoggerFactory.getLogger(PlayRecordFragment.class);

    private PlayRecordAdapter adapter;

    private ListView listView;

    private ActionMode actionMode;

    /***************************************************************************
     * 以下为Overrides方法
     ***************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter exists before the view, so onActivityCreated can attach it and load records
        // into it.
        adapter = new PlayRecordAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_play_record, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listView = (ListView) getViewById(R.id.lv_play_record);

        // Called before setEmptyView, which uses the inherited emptyView field.
        showEmpty(3, R.string.no_playrecords);

        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(itemClickListener);
        // In this mode a long press on a row starts the action mode handled by
        // multiChoiceListener.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(multiChoiceListener);

        listView.setAdapter(adapter);

        loadRecords();
    }

    @Override
    public void onResume() {
        super.onResume();

        setTitleRes(R.string.play_record);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result reloads the records, whatever the request or result code, so edits made on
        // the opened screen show up.
        loadRecords();
        // When the list is scrolled past its first row, stackFromBottom is turned on if needed and
        // then off again, so it always ends false.
        if (listView.getFirstVisiblePosition() != 0) {
            if (!listView.isStackFromBottom()) {
                listView.setStackFromBottom(true);
            }
            listView.setStackFromBottom(false);
        }
    }

    /***************************************************************************
     * 以下为自定义方法
     ***************************************************************************/

    private void loadRecords() {
        // The list is replaced by what comes back, so an empty result clears it.
        List<PlayRecord> records = PlayRecord.getAll();
        // A null from getAll leaves the list empty rather than throwing.
        adapter.records.clear();
        if (records != null) {
            adapter.records.addAll(records);
        }
        // The list was changed directly, so the adapter must be told before the ListView redraws.
        adapter.notifyDataSetChanged();
    }

    /***************************************************************************
     * 以下为ListView点击事件实现
     ***************************************************************************/

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A null actionMode means no selection is active, so the tap opens the detail screen
            // for that record's movieId.
            if (actionMode == null) {
                DetailActivity.start(PlayRecordFragment.this, adapter.getRecord(position).movieId);
            } else {
                // During selection a tap only ever checks the row, and it never unchecks it.
                listView.setItemChecked(position, true);
            }
        }
    };

    /***************************************************************************
     * 以下为长按菜单响应事件实现
     ***************************************************************************/

    private final AbsListView.MultiChoiceModeListener multiChoiceListener = new AbsListView.MultiChoiceModeListener() {

        @Override
        public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Kept so taps know that selection is active, and cleared again in
            // onDestroyActionMode.
            actionMode = mode;
            getActivity().getMenuInflater().inflate(R.menu.menu_delete, menu);
            return true;
        }

        @Override
        public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False tells the framework that the menu was not changed.
            return false;
        }

        @Override
        public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_delete:
                    boolean mustRefreshList = false;
                    List<PlayRecord> recordsToDelete = new ArrayList<>();
                    // This array can keep positions whose value is false after a row is unchecked,
                    // which is why valueAt is tested.
                    SparseBooleanArray checked = listView.getCheckedItemPositions();

                    for (int i = 0; i < checked.size(); i++) {
                        if (checked.valueAt(i)) {
                            int position = checked.keyAt(i);

                            // All records are collected by position before any removal, because
                            // removing from the list would shift the positions that come after it.
                            PlayRecord record = adapter.getRecord(position);
                            recordsToDelete.add(record);
                        }
                    }
                    for (PlayRecord record : recordsToDelete) {
                        record.delete();
                        // remove(Object) takes out the first entry that equals the record, and the
                        // contains check skips records already gone.
                        if (adapter.records.contains(record)) {
                            adapter.records.remove(record);
                        }
                        // Set for each deleted record, so the list is refreshed only when at least
                        // one record was checked.
                        mustRefreshList = true;
                    }
                    if (mustRefreshList) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }

            // Called for any item, not only delete, so the selection mode always ends and
            // onDestroyActionMode clears actionMode.
            mode.finish();
            return true;
        }

        @Override
        public final void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
        }

        @Override
        public final void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            // The title shows the number of checked rows, so three checked rows give a count of 3
            // in the title.
            mode.setTitle("选中" + listView.getCheckedItemCount() + "个动漫");
        }
    };
}

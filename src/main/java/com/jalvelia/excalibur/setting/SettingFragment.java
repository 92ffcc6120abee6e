/*
 * Builds a three-row settings list: a checkbox for playing over mobile networks, a cache-clearing
 * action and a link to feedback. onViewCreated creates a SettingAdapter, adds the three Item
 * objects in display order and binds it to the list. When a row is tapped, the list's click
 * listener finds that Item by position and calls its onClick. The checkbox row reads its starting
 * state from SettingsPrefs.current and writes each change straight back to the shared preferences.
 */
package com.jalvelia.excalibur.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.feedback.FeedbackActivity;
import com.jalvelia.excalibur.network.RequestManager;
import com.jalvelia.excalibur.ui.BaseFragment;
import com.jalvelia.excalibur.ui2.SettingsPrefs;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingFragment extends BaseFragment {
    private static final Logger logger = LoggerFactory.getLogger(SettingFragment.class);

    private ListView listView;
    private SettingAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) getViewById(R.id.lv_setting);
        listView.setOnItemClickListener(itemClickListener);

        // A new adapter is made each time the view is created, so the three items are never added
        // twice to the same adapter.
        adapter = new SettingAdapter();
        adapter.addItem(mobileNetworkItem);
        adapter.addItem(clearCacheItem);
        adapter.addItem(feedbackItem);

        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set in onResume rather than once, so it is applied again each time the fragment comes
        // back to the foreground.
        setTitleRes(R.string.setting);
    }

    /**
     * Mobile-network row: its checkbox shows and edits the saved flag, and a tap on the row itself
     * does nothing.
     */
    private SettingAdapter.Item mobileNetworkItem = new SettingAdapter.Item() {
        @Override
        public final View createView() {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.setting_item, null);
            // Colour 0 is fully transparent, which removes the inflated layout's background for
            // this row only.
            view.setBackgroundColor(0);
            TextView textView = (TextView) view.findViewById(R.id.desc);
            textView.setText("2G/3G/4G网络下播放");

            CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_box);
            // Only this row makes the checkbox visible; the other rows leave it as the layout
            // defines it.
            checkBox.setVisibility(View.VISIBLE);
            // For the box to show a saved change after the row is rebuilt, isMobileUseable must
            // read the same "useable_when_mobile_network" key that the listener below writes.
            checkBox.setChecked(SettingsPrefs.current.isMobileUseable());
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    logger.debug("onCheckedChanged. isChecked = {}", isChecked);
                    SharedPreferences.Editor editor = SettingsPrefs.current.prefs.edit();
                    editor.putBoolean("useable_when_mobile_network", isChecked);
                    // commit writes the preference synchronously before returning.
                    editor.commit();
                }
            });
            return view;
        }

        @Override
        public final void onClick() {

        }
    };

    /**
     * Cache row: it has no checkbox, and tapping it empties the request cache.
     */
    private SettingAdapter.Item clearCacheItem = new SettingAdapter.Item() {
        @Override
        public final View createView() {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.setting_item, null);

            TextView textView = (TextView) view.findViewById(R.id.desc);
            textView.setText("清除临时缓存");
            return view;
        }

        @Override
        public final void onClick() {
            // Clears the cache of RequestManager's Volley queue, so later requests go to the
            // network until their responses are cached again.
            RequestManager.getInstance(getActivity()).requestQueue.getCache().clear();
            showToast("清除完成");
        }
    };

    private SettingAdapter.Item feedbackItem = new SettingAdapter.Item() {
        @Override
        public final View createView() {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.setting_item, null);

            TextView textView = (TextView) view.findViewById(R.id.desc);
            textView.setText("意见反馈");
            return view;
        }

        @Override
        public final void onClick() {
            FeedbackActivity.launch(getActivity());
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // With no header or footer views, the parent's adapter is the SettingAdapter set in
            // onViewCreated, so this cast holds.
            SettingAdapter adapter = (SettingAdapter) parent.getAdapter();
            adapter.getEntry(position).onClick();
        }
    };
}

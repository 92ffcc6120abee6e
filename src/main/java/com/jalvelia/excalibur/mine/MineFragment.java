/*
 * Fragment for the personal page: it inflates fragment_my and turns two of its rows into links.
 * Once the view exists, onViewCreated looks up the play-record and settings rows and attaches
 * listeners. Those listeners open PlayRecordActivity and SettingActivity, passing the host
 * activity. The listeners are field initializers, so they already exist when attached.
 */
package com.jalvelia.excalibur.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.playrecord.PlayRecordActivity;
import com.jalvelia.excalibur.setting.SettingActivity;
import com.jalvelia.excalibur.ui.BaseFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MineFragment extends BaseFragment {

    private static final Logger logger = LoggerFactory.getLogger(MineFragment.class);
    private RelativeLayout playRecordLayout;
    private RelativeLayout settingLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_my, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        playRecordLayout = (RelativeLayout) getViewById(R.id.layout_play_record);
        settingLayout = (RelativeLayout) getViewById(R.id.layout_setting);
        playRecordLayout.setOnClickListener(playRecordClickListener);
        settingLayout.setOnClickListener(settingClickListener);

    }

    private View.OnClickListener playRecordClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            PlayRecordActivity.start(getActivity());
        }
    };

    private View.OnClickListener settingClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SettingActivity.start(getActivity());
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }
}

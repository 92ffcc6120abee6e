/*
 * Shows the schedule as its single child page, placed once through the inherited switchFragment
 * when the fragment is first created, and inflates fragment_zhuifan as its view.
 */
package com.jalvelia.excalibur.zhuifan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.ui.BaseFragment;
import com.jalvelia.excalibur.zhuifan.schedule.ScheduleFragment;

/**
 * The zhuifan section of the main screen; its one page is the schedule.
 */
public class ZhuifanFragment extends BaseFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored fragment gets its page back from the child fragment manager.
		if (savedInstanceState == null) {
			switchFragment(ScheduleFragment.class, null);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base call's result is not used; the layout inflated here becomes the fragment's
		// view.
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_zhuifan, container, false);
	}
}

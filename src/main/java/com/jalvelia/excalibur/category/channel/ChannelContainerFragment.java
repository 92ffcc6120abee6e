/*
 * Builds a channel page with two tabs, each a MovieListFragment for the same channel, one with
 * order "new" and one with "score". Both pages get the arguments this fragment received plus their
 * order. The sliding tab strip is connected to the pager after both pages are added. The channel's
 * label becomes the title on every resume.
 */
package com.jalvelia.excalibur.category.channel;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.data.NameValue;
import com.jalvelia.excalibur.ui.BaseFragment;
import com.jalvelia.excalibur.ui.TabPagerAdapter;
import com.jalvelia.excalibur.widget.SlidingTabLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 频道页面界面容器.
 * ChannelContainerFragment
 */
public class ChannelContainerFragment extends BaseFragment {

    private static final Logger log = LoggerFactory.getLogger(ChannelContainerFragment.class);

    /** 页面标题. */
    private String title;

    /** ViewPager对象. */
    private ViewPager viewPager;

    /** PagerAdapter对象. */
    private TabPagerAdapter pagerAdapter;

    /** 分栏控件. */
    private SlidingTabLayout tabLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires a "name_value" argument; if it is missing, nameValue is null and reading label
        // throws.
        NameValue nameValue = (NameValue) getArguments().getSerializable("name_value");
        title = nameValue.label;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_channel_container, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = (ViewPager) getViewById(R.id.viewpager);
        pagerAdapter = new TabPagerAdapter(getActivity(), getActivity()
                .getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        Bundle arguments = getArguments();
        // This writes "order" into this fragment's own arguments Bundle, which is then handed as
        // is to the first page.
        arguments.putString("order", "new");
        pagerAdapter.addPage(getString(R.string.tab_new), MovieListFragment.class, arguments);

        // The copy is made after "new" is set and then overwritten. The second page gets "score"
        // while the first keeps "new", and both still carry the template and the name value.
        // Writing "score" into arguments itself would change the Bundle the first page was added
        // with.
        Bundle otherArguments = new Bundle(arguments);
        otherArguments.putString("order", "score");
        pagerAdapter.addPage(getString(R.string.tab_score), MovieListFragment.class,
                otherArguments);

        tabLayout = (SlidingTabLayout) getViewById(R.id.sliding_tabs);
        tabLayout.initTabs();
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.slidingtab_selected));
        tabLayout.setDividerColors(Color.TRANSPARENT);
        // Connected last, once the adapter holds both pages.
        tabLayout.setViewPager(viewPager);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set in onResume so the title is applied again each time this fragment returns to the
        // foreground.
        setFragmentTitle(title);
    }

}

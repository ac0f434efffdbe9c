/*
 * Shows a two-tab pager of ErrorAndWarnListFragment pages, one built with true and one with false,
 * on the fragment_with_tab layout, plus a right-hand text button that opens ErrorRecordFragment.
 * The titles list is handed to MPagerAdapter by reference. When count events arrive on the main
 * thread, the fragment rewrites one title in place through setPageTitle, and notifyDataSetChanged
 * makes the linked TabLayout relabel. Tab 0 (人工报障) and tab 1 (黑匣子报障) keep the same index in both
 * lists, and the event handler depends on that order.
 */
package com.dalrozo.propertymanagement.fragment.repair;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.core.MyEvent;

import java.util.ArrayList;
import java.util.List;

public class ErrorAndWarnListTabFragment extends BaseFragment {

    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivRight;
    private TabLayout tabTitle;
    private ViewPager vpPager;

    public static ErrorAndWarnListTabFragment newInstance() {
        Bundle args = new Bundle();
        ErrorAndWarnListTabFragment fragment = new ErrorAndWarnListTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * fragments and titles are parallel lists: entry i of each makes page i. onViewCreated appends
     * to both in step, so they stay the same length.
     */
    private ArrayList<BaseFragment> fragments = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_with_tab;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        ivRight = (ImageView) findViewById(R.id.iv_right);
        tabTitle = (TabLayout) findViewById(R.id.tab_title);
        vpPager = (ViewPager) findViewById(R.id.vp_pager);

        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("报障记录");
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                start(ErrorRecordFragment.newInstance());
            }
        });

        setPopOrFinish();
        setTitleStr("报障预警");

        titles.add("人工报障");
        titles.add("黑匣子报障");


        fragments.add(ErrorAndWarnListFragment.newInstance(true));
        fragments.add(ErrorAndWarnListFragment.newInstance(false));

        tabTitle.setTabMode(TabLayout.MODE_FIXED);

        // The adapter is built only after both lists are filled, and it keeps references to these
        // lists rather than copies. Later title changes therefore reach the adapter directly.
        adapter = new MPagerAdapter(getChildFragmentManager(), fragments,titles);
        vpPager.setAdapter(adapter);
        // A limit of 3 is more than the two pages, so neither page is destroyed when switching
        // tabs.
        vpPager.setOffscreenPageLimit(3);
        // Linking the tabs makes each tab label come from MPagerAdapter.getPageTitle.
        tabTitle.setupWithViewPager(vpPager);
    }

    private MPagerAdapter adapter;

    @Override
    public void onMainThreadEvent(MyEvent event) {
        super.onMainThreadEvent(event);
        switch (event.getTag()) {

            case ErrorAndWarnMannalcount:
                // A zero count shows the bare label and any other count adds a suffix. For
                // example, 5 gives "人工报障(5)" and 0 gives "人工报障".
                Integer count = (Integer) event.getObject();

                if (count == 0) {
                    adapter.setPageTitle(0, "人工报障");
                } else {
                    adapter.setPageTitle(0, "人工报障(" + count + ")");
                }

                break;

            case ErrorAndWarnBoxcount:
                Integer boxCount = (Integer) event.getObject();
                if (boxCount == 0) {
                    adapter.setPageTitle(1, "黑匣子报障");
                } else {
                    adapter.setPageTitle(1, "黑匣子报障(" + boxCount + ")");
                }

                break;
        }
    }

    /**
     * Serves pages and titles straight from the lists passed in, and lets the host rename a tab at
     * run time.
     */
    public class MPagerAdapter extends FragmentPagerAdapter {

        private List<BaseFragment> mFragmentList;

        private List<String> mTitles;

        public MPagerAdapter(FragmentManager fm, List<BaseFragment> fragList, List<String> titles) {
            super(fm);
            mFragmentList = fragList;
            mTitles = titles;
        }

        @Override
        public Fragment getItem(int position) {

            BaseFragment baseFragment = null;

            // An empty list yields a null page. A non-empty list expects position to be within its
            // bounds.
            if (mFragmentList.size() != 0) {
                baseFragment = mFragmentList.get(position);
            }
            return baseFragment;
        }

        @Override
        public int getCount() {
            return mFragmentList == null ? 0 : mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            String tt = "";

            if (mTitles.size() != 0) {
                tt = mTitles.get(position);
            }
            return tt;
        }

        /**
         * Out-of-range positions are ignored silently. An in-range position replaces the entry in
         * the shared titles list, then notifies so the TabLayout re-reads every title.
         */
        public void setPageTitle(int position, String title) {
            if (position >= 0 && position < mTitles.size()) {
                mTitles.set(position, title);
                notifyDataSetChanged();
            }
        }
    }
}

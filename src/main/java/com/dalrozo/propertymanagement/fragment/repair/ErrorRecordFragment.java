/*
 * Shows the fault record screen as a two-tab pager of PartErrorRecordFragment pages, built with
 * true and false and titled 人工报障 and 黑匣子报障. It uses fixed tabs and the fragment_with_tab layout.
 * Unlike ErrorAndWarnListTabFragment, it uses MyFragmentPageAdapter and handles no events, so the
 * tab titles never change after setup.
 */
package com.dalrozo.propertymanagement.fragment.repair;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.adapter.MyFragmentPageAdapter;
import com.dalrozo.propertymanagement.core.BaseFragment;

import java.util.ArrayList;

public class ErrorRecordFragment extends BaseFragment {

    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivRight;
    private TabLayout tabTitle;
    private ViewPager vpPager;

    public static ErrorRecordFragment newInstance() {
        Bundle args = new Bundle();
        ErrorRecordFragment fragment = new ErrorRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Parallel lists: entry i of fragments and titles together form page i, so both are appended
     * in the same order.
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
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        ivRight = (ImageView) findViewById(R.id.iv_right);
        tabTitle = (TabLayout) findViewById(R.id.tab_title);
        vpPager = (ViewPager) findViewById(R.id.vp_pager);
        setPopOrFinish();
        setTitleStr("报障记录");
        titles.add("人工报障");
        titles.add("黑匣子报障");
        fragments.add(PartErrorRecordFragment.newInstance(true));
        fragments.add(PartErrorRecordFragment.newInstance(false));

        tabTitle.setTabMode(TabLayout.MODE_FIXED);

        // The adapter can stay a local variable because nothing renames tabs later.
        MyFragmentPageAdapter adapter = new MyFragmentPageAdapter(getChildFragmentManager(), fragments, titles);
        vpPager.setAdapter(adapter);
        // A limit of 3 covers both pages, so neither is destroyed when switching tabs.
        vpPager.setOffscreenPageLimit(3);
        // Linking the tabs makes their labels come from the adapter's titles.
        tabTitle.setupWithViewPager(vpPager);
    }
}

/*
 * Shows one user's name and login ID above a tab strip that has one page per entry in that user's
 * yzList, fetched with GetWbyWbLifts. onViewCreated reads the UserItem argument, fills the header,
 * sets the right title button to open ChooseProjectFragment, and calls fetchData;
 * MemberLiftsChanged events call fetchData again. Each successful fetch ends in bindData. bindData
 * rebuilds the titles and PersonDetailtPartFragment pages from yzList and attaches a new MyAdapter
 * to the pager and the tab strip.
 */
package com.dalrozo.propertymanagement.fragment.membermanager;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.core.MyEvent;
import com.dalrozo.propertymanagement.network.MemberManagerApi;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.membermanager.GetWbyWbLiftsResult;
import com.dalrozo.propertymanagement.network.result.membermanager.UserItem;

import java.util.ArrayList;
import java.util.List;

/***
 * 人员详情
 */

public class PersonDetailFragment extends BaseFragment {
    private static final String TAG = "PersonDetailFragment";
    private TabLayout tabTitle;
    private ViewPager vpPager;
    private MyAdapter adapter;
    /**
     * Latest YzItems from the server; bindData turns each one into a tab title and a page.
     */
    private List<GetWbyWbLiftsResult.YzItem> yzList = new ArrayList<>();
    /**
     * Index i of titles and index i of fragments describe the same page; MyAdapter reads both
     * lists by reference.
     */
    private ArrayList<String> titles = new ArrayList<>();
    private ArrayList<PersonDetailtPartFragment> fragments = new ArrayList<>();
    private LinearLayout fragmentPersonDetailLl;
    private TextView fragmentPersonDetailTvName;
    private TextView fragmentPersonDetailTvPhone;
    private static final String USERITEM = "USERITEM";
    private UserItem item;
    private TextView tvRight;
    private ImageView ivRight;
    private TextView tvTitle;
    private ImageView ivLeft;

    public static PersonDetailFragment newInstance(UserItem item) {
        PersonDetailFragment fragment = new PersonDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(USERITEM, item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_person_detail;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be non-null: its fields fill the header right below, and its UserID is sent in
        // fetchData.
        item = (UserItem) getArguments().getSerializable(USERITEM);
        setTitleStr("人员详情");
        setPopOrFinish();
        tvRight = (TextView) findViewById(R.id.tv_right);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("重新分配");
        // Opens project reassignment for this user in a new host activity.
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), ChooseProjectFragment.newInstance(item));
            }
        });

        fragmentPersonDetailLl = (LinearLayout) findViewById(R.id.fragment_person_detail_ll);
        fragmentPersonDetailTvName = (TextView) findViewById(R.id.fragment_person_detail_tv_name);
        fragmentPersonDetailTvPhone = (TextView) findViewById(R.id.fragment_person_detail_tv_phone);

        tabTitle = (TabLayout) findViewById(R.id.tab_title);
        vpPager = (ViewPager) findViewById(R.id.vp_pager);
        tabTitle.setTabMode(TabLayout.MODE_SCROLLABLE);
        fragmentPersonDetailTvName.setText(item.UserName);
        fragmentPersonDetailTvPhone.setText("(" + item.LoginID + ")");
        fetchData();
    }
    @Override
    public void onMainThreadEvent(MyEvent noEvent) {
        super.onMainThreadEvent(noEvent);
        switch (noEvent.getTag()) {
            case MemberLiftsChanged:
                fetchData();
                break;
        }
    }
    private void fetchData() {
        // Sends this user's UserID; the reply gives the tab list.
        addToList(MemberManagerApi.GetWbyWbLifts(item.UserID).subscribeWith(new MyDisposableSubscriber<GetWbyWbLiftsResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                // On failure yzList and the current tabs stay unchanged.
                toast(baseResult.des);
            }

            @Override
            public void onSuccess(GetWbyWbLiftsResult getWbyWbLiftsResult) {
                // Cleared first, so a null result or a null yzList leaves an empty list, and
                // bindData then builds no tabs.
                yzList.clear();
                if (getWbyWbLiftsResult != null && getWbyWbLiftsResult.yzList != null) {
                    yzList.addAll(getWbyWbLiftsResult.yzList);
                }
                bindData();
            }
        }));
    }

    /**
     * Rebuilds everything from yzList. For example, two YzItems named A and B give the titles [A,
     * B], two pages, and two tabs linked to the pager; an empty yzList gives no tabs.
     */
    private void bindData() {
        titles.clear();
        fragments.clear();
        tabTitle.removeAllTabs();
        for(GetWbyWbLiftsResult.YzItem item:yzList) {
            titles.add(item.YzName);
            fragments.add(PersonDetailtPartFragment.newInstance(item));
        }
        tabTitle.setTabMode(TabLayout.MODE_SCROLLABLE);
        // A new adapter is built on every bind. The child fragment manager is used because the
        // pages are nested inside this fragment.
        adapter = new MyAdapter(getChildFragmentManager(), fragments, titles);
        vpPager.setAdapter(adapter);
        // Keeps up to 10 pages on each side of the current page alive instead of letting the pager
        // destroy them.
        vpPager.setOffscreenPageLimit(10);
        // Tab labels come from getPageTitle, so titles must stay the same length and order as
        // fragments.
        tabTitle.setupWithViewPager(vpPager);
        closePrograssBar();
    }
    /**
     * Pager adapter over a list of page fragments that is built in advance, with a title for each
     * page.
     */
    static class MyAdapter extends FragmentStatePagerAdapter {

        private FragmentManager fm;
        private List<PersonDetailtPartFragment> fragmentList;
        private List<String> stringList;

        /**
         * Keeps the given lists by reference, so the clears and adds in bindData can be seen
         * through this adapter.
         */
        public MyAdapter(FragmentManager fm, List<PersonDetailtPartFragment> fragmentList, List<String> stringList) {
            super(fm);
            this.fm = fm;
            this.fragmentList = fragmentList;
            this.stringList = stringList;
        }

        /**
         * Replaces both lists and notifies the pager; together with getItemPosition, this rebuilds
         * every page.
         */
        public void setFragments(ArrayList<PersonDetailtPartFragment> fragments, List<String> stringList) {
            this.fragmentList = fragments;
            this.stringList = stringList;
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        /**
         * Returning POSITION_NONE makes the pager treat every existing page as removed on
         * notifyDataSetChanged, so all pages are created again from fragmentList.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return stringList.get(position);
        }
    }
}

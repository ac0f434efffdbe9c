/*
 * Lists projects as scrollable tabs, one paged child fragment per project, and opens the
 * new-applications screen from a header row. onViewCreated binds the views, builds the pager
 * adapter over this fragment's own fragments and titles lists, then calls fetchData. On success
 * the project list is rebuilt with a placeholder entry first, and setAdapter turns it into titles
 * and child fragments in matching order. The adapter holds those same two list objects, so
 * clearing or filling them in setAdapter changes what the adapter reports even before setFragments
 * is called.
 */
package com.dalrozo.propertymanagement.fragment.membermanager;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.network.MemberManagerApi;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.membermanager.GetYzListResult;
import com.dalrozo.propertymanagement.network.result.project.ProjectInfo;

import java.util.ArrayList;
import java.util.List;

public class PersonManageFragment extends BaseFragment {

    private static final String TAG = "PersonManageFragment";
    private ImageView ivLeft;
    private TextView tvRight;
    private ImageView ivRight;
    private LinearLayout fragmentPersonManageLl;
    private TextView fragmentPersonManageTvApplyNum;

    private TabLayout tabTitle;
    private ViewPager vpPager;
    private MyAdapter adapter;

    /**
     * Source for the tabs; after each successful fetch, index 0 is the placeholder added in
     * onSuccess, followed by the server's projects in order.
     */
    private List<ProjectInfo> yzList = new ArrayList<>();

    /**
     * Kept index-aligned with titles: entry i is the page whose tab shows titles entry i.
     */
    private ArrayList<ManagerPartFragment> fragments = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();

    private TextView tvTitle;

    public static PersonManageFragment newInstance() {
        PersonManageFragment fragment = new PersonManageFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_person_manage;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleStr("人员管理");
        setPopOrFinish();
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        ivRight = (ImageView) findViewById(R.id.iv_right);
        fragmentPersonManageLl = (LinearLayout) findViewById(R.id.fragment_person_manage_ll);
        fragmentPersonManageTvApplyNum = (TextView) findViewById(R.id.fragment_person_manage_tv_apply_num);
        tabTitle = (TabLayout) findViewById(R.id.tab_title);
        vpPager = (ViewPager) findViewById(R.id.vp_pager);
        tabTitle.setTabMode(TabLayout.MODE_SCROLLABLE);
        adapter = new MyAdapter(getChildFragmentManager(), fragments, titles);
        vpPager.setAdapter(adapter);
        // Keeps up to ten pages on each side of the current one alive, so switching tabs within
        // that range does not rebuild child fragments.
        vpPager.setOffscreenPageLimit(10);
        // Tabs take their text from the adapter's page titles and follow the pager's selection.
        tabTitle.setupWithViewPager(vpPager);
        fragmentPersonManageLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(NewApplyFragment.newInstance());
            }
        });
        fetchData();
    }

    private void fetchData() {
        // The subscription is handed to addToList, and the dialog controller is passed to the
        // subscriber. Server-side failures surface only as a toast of the returned description.
        addToList(MemberManagerApi.GetYzList().subscribeWith(new MyDisposableSubscriber<GetYzListResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                toast(baseResult.des);
            }

            @Override
            public void onSuccess(GetYzListResult getYzListResult) {
                // Rebuilds from scratch on every success, so a repeated fetch does not duplicate
                // tabs. The placeholder has only a name set and becomes an extra first tab ahead
                // of the server's projects.
                yzList.clear();
                ProjectInfo info = new ProjectInfo();
                info.setYzName("未分配");
                yzList.add(info);
                yzList.addAll(getYzListResult.yzList);
                // Shows the new registration count in parentheses; for example, 5 becomes "(5)".
                fragmentPersonManageTvApplyNum.setText("(" + getYzListResult.newRegCount + ")");
                setAdapter();
            }
        }));
    }

    private void setAdapter() {
        titles.clear();
        fragments.clear();
        // Clears the old tabs before the adapter notifies, after which the TabLayout fills itself
        // again from the page titles.
        tabTitle.removeAllTabs();
        // Running index handed to each child along with its project. The placeholder gets 0 and
        // the server's projects get 1 to n, so three projects yield four tabs indexed 0 to 3.
        int temp = 0;
        for (ProjectInfo item : yzList) {
            titles.add(item.getYzName());
            fragments.add(ManagerPartFragment.newInstance(temp, item));
            temp++;
        }
        tabTitle.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Runs after the loop, so both lists are complete and equal in length when the pager
        // refreshes.
        adapter.setFragments(fragments, titles);
        closePrograssBar();
    }

    static class MyAdapter extends FragmentStatePagerAdapter {

        private List<String> stringList;
        private List<ManagerPartFragment> fragmentList;

        private FragmentManager fm;

        /**
         * Keeps the manager so setFragments can remove the old pages itself.
         */
        public MyAdapter(FragmentManager fm, List<ManagerPartFragment> fragmentList, List<String> stringList) {
            super(fm);
            this.fm = fm;
            this.fragmentList = fragmentList;
            this.stringList = stringList;
        }

        /**
         * 先移除当前列表中的 Fragment，再替换数据并刷新
         */
        public void setFragments(ArrayList<ManagerPartFragment> fragments, List<String> stringList) {
            if (fragmentList != null) {
                // Removes every fragment in the current list in one transaction and executes it at
                // once, so the removal is finished before the lists are swapped and the pager asks
                // for new items.
                FragmentTransaction ft = fm.beginTransaction();
                for (Fragment f : fragmentList) {
                    ft.remove(f);
                }
                ft.commit();
                fm.executePendingTransactions();
            }
            this.fragmentList = fragments;
            this.stringList = stringList;
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every page as gone on each notifyDataSetChanged, which makes the ViewPager
            // drop and request all pages again instead of reusing them by position.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public int getCount() {
            // The page count comes from the fragment list, so the titles list must be at least as
            // long for getPageTitle to succeed.
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return stringList.get(position);
        }

    }

}

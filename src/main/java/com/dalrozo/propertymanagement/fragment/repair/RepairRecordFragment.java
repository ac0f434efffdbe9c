/*
 * Holds a two-tab ViewPager of waiting and completed repair records, bound to a TabLayout that
 * takes its tab titles from the page adapter. A title-bar button starts a new repair: it opens
 * ChooseLiftFragment for a result under request code 10101. onActivityResult then reads the chosen
 * lift from the result intent and opens AddRepairDetailFragment for that lift in a new activity.
 */
package com.dalrozo.propertymanagement.fragment.repair;

import android.content.Intent;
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
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.fragment.ChooseLiftFragment;
import com.dalrozo.propertymanagement.fragment.work.partrepair.AddRepairDetailFragment;
import com.dalrozo.propertymanagement.network.result.lift.LiftListResult;
import com.dalrozo.propertymanagement.util.logger.MyLog;

import java.util.ArrayList;

public class RepairRecordFragment extends BaseFragment {
    private TabLayout tabTitle;
    private ViewPager vpPager;
    private ArrayList<BaseFragment> fragments = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();
    private ImageView ivLeft;
    private TextView tvTitle, tvRight;
    private ImageView ivRight;

    public static RepairRecordFragment newInstance() {

        Bundle args = new Bundle();
        RepairRecordFragment fragment = new RepairRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }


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
        setTitleStr("维修记录");
        setPopOrFinish();

        tvRight.setText("发起维修");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request code 10101 must match the check in onActivityResult, or the chosen
                // lift is ignored.
                FragmentHolderActivity.startFragmentActivityForResult(getHostActivity(), ChooseLiftFragment.newInstance(),
                        10101);
            }
        });

        // Titles and fragments are parallel lists, so the same index gives a tab its label and its
        // page; add to them in matching order.
        titles.add("待维修");
        titles.add("已维修");
        fragments.add(RepairRecordWaitingFragment.newInstance());
        fragments.add(RepairRecordDoneFragment.newInstance());

        tabTitle.setTabMode(TabLayout.MODE_FIXED);

        MyFragmentPageAdapter adapter = new MyFragmentPageAdapter(getChildFragmentManager(), fragments, titles);
        // The offscreen limit set next is 3, more than the two pages, so both record lists stay
        // alive and keep their data when tabs are switched.
        vpPager.setAdapter(adapter);

        // 设置缓存的页面数
        vpPager.setOffscreenPageLimit(3);

        // 将TabLayout与ViewPager绑定在一起，并且会自动显示Adapter的getPageTitle()方法返回的标题
        tabTitle.setupWithViewPager(vpPager);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must be 10101; the chooser has to return that
        // custom code rather than a standard result code, and it has to put the lift under the
        // LIFTINFO extra.
        if (requestCode == 10101 && resultCode == 10101) {
            LiftListResult.LiftListBean item = (LiftListResult.LiftListBean) data.getSerializableExtra("LIFTINFO");
            MyLog.d(item.getLiftID());
            // The new repair form gets only the chosen lift's id.
            FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), AddRepairDetailFragment.newInstance(item.getLiftID()));

        }
    }
}

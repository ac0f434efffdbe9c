/*
 * Shows one day's maintenance plan for one project as three tabbed child pages: plan, overdue and
 * finished. Each page is created with the same day string and project id. onCreate reads the day,
 * the project and the first tab to select from the arguments. onViewCreated then binds the toolbar
 * and project bar, derives a month.day title from the day, and builds the pager. The calendar icon
 * opens MaintenancePlanFragment in a new activity. The project bar opens project selection, whose
 * result comes back as a MaintancePlanOfThisDayChangeProject event that swaps the project shown.
 */
package com.dalrozo.propertymanagement.fragment.maintencance;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.adapter.MyFragmentPageAdapter;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.core.EventTag;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.core.MyEvent;
import com.dalrozo.propertymanagement.fragment.maintencance.planpart.ThisDayFinishedMaintenanceFragment;
import com.dalrozo.propertymanagement.fragment.maintencance.planpart.ThisDayOverMaintenanceFragment;
import com.dalrozo.propertymanagement.fragment.maintencance.planpart.ThisDayPlanMaintenanceFragment;
import com.dalrozo.propertymanagement.fragment.project.ChangeProjectFragment;
import com.dalrozo.propertymanagement.network.result.project.ProjectInfo;
import com.dalrozo.propertymanagement.util.common.DateUtil;

import java.util.ArrayList;
import java.util.Date;

public class BaseMaintencancePlanOfDayFragment extends BaseFragment {

    private static final String CURRENT = "CURRENT";
    /**
     * Tab indexes for the currentId argument. They follow the order in which pages are added in
     * onViewCreated: plan, overdue, finished.
     */
    public static final int FIRST =0;
    public static final int SECOND =1;
    public static final int THIRD =2;
    /**
     * Index of the tab selected when the pager first appears; it falls back to 0 when the argument
     * is missing.
     */
    private volatile int currentId = 0;


    private     TextView            tvTitle,tvRight;
    private     ImageView           ivLeft,ivRight;
    private     RelativeLayout      rlBarProject,rlBarLiftSum;
    private     TextView            tvProjectName,tvProjectChange;
    private     TextView            tvLiftHint,tvLiftCount;
    private     TabLayout           tabTitle;
    private     ViewPager           vpPager;


    private static final String DAYSTRING = "DAYSTRING";
    private static final String PROJECTINFO = "PROJECTINFO";
    private volatile ProjectInfo projectInfo;
    private          String      dayString;
    /**
     * These two lists run in parallel: fragments.get(i) is the page labelled titles.get(i). Both
     * are filled in onViewCreated and must keep the same length and order.
     */
    private          ArrayList<BaseFragment> fragments = new ArrayList<>();
    private          ArrayList<String> titles = new ArrayList<>();
    /**
     * dayString may be null or empty, in which case onCreate uses today. projectInfo must not be
     * null, because its id is read when the view is built.
     */
    public static BaseMaintencancePlanOfDayFragment newInstance(String dayString,ProjectInfo projectInfo,int currentId) {
        Bundle args = new Bundle();
        args.putString(DAYSTRING, dayString);
        args.putSerializable(PROJECTINFO,projectInfo);
        args.putInt(CURRENT, currentId);
        BaseMaintencancePlanOfDayFragment fragment = new BaseMaintencancePlanOfDayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_tab_tilte_change_project;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dayString = getArguments().getString(DAYSTRING);
        // An empty argument means today, formatted by DateUtil.getStringYMD so that the title
        // slicing in onViewCreated sees the same layout.
        if (TextUtils.isEmpty(dayString)){
            dayString = DateUtil.getStringYMD(new Date());
        }
        projectInfo = (ProjectInfo) getArguments().getSerializable(PROJECTINFO);
        currentId = getArguments().getInt(CURRENT,0);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        ivRight = ((ImageView) findViewById(R.id.iv_right));
        rlBarProject = (RelativeLayout) findViewById(R.id.rl_bar_project);
        tvProjectName = (TextView) findViewById(R.id.tv_project_name);
        tvProjectChange = (TextView) findViewById(R.id.tv_project_change);
        rlBarLiftSum = (RelativeLayout) findViewById(R.id.rl_bar_lift_sum);
        tvLiftHint = (TextView) findViewById(R.id.tv_lift_hint);
        tvLiftCount = (TextView) findViewById(R.id.tv_lift_count);
        tabTitle = (TabLayout) findViewById(R.id.tab_title);
        vpPager = (ViewPager) findViewById(R.id.vp_pager);


        ivRight.setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.calcander));
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), MaintenancePlanFragment.newInstance());
            }
        });
        showProjectInfo(projectInfo);
        tvProjectChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), ChangeProjectFragment.newInstance(EventTag.MaintancePlanOfThisDayChangeProject,projectInfo.getYzGuid()));
            }
        });
        // The day is expected as yyyy-MM-dd. Removing the dashes gives yyyyMMdd, and characters 4
        // to 7 are MMdd; the next line turns that into MM.dd. A day with fewer than eight
        // characters left after removing the dashes throws here.
        String temp = dayString.replace("-", "").substring(4, 8);
        temp = temp.substring(0,2)+"."+temp.substring(2,4);
        setTitleStr("保养计划 ("+temp+")");
        setPopOrFinish();

        titles.add("计划");
        titles.add("超期");
        titles.add("已完成");
        // Pages are added in the same order as the titles, so each tab label matches its page.
        fragments.add(ThisDayPlanMaintenanceFragment.newInstance(dayString, projectInfo.getYzGuid()));
        fragments.add(ThisDayOverMaintenanceFragment.newInstance(dayString,projectInfo.getYzGuid()));
        fragments.add(ThisDayFinishedMaintenanceFragment.newInstance(dayString,projectInfo.getYzGuid()));
        tabTitle.setTabMode(TabLayout.MODE_FIXED);
        MyFragmentPageAdapter adapter = new MyFragmentPageAdapter(getChildFragmentManager(),fragments,titles);
        vpPager.setAdapter(adapter);
        // With three pages, a limit of 3 keeps every page alive once it is loaded, so switching
        // tabs does not recreate their views.
        vpPager.setOffscreenPageLimit(3);
        tabTitle.setupWithViewPager(vpPager);
        // Selecting the page after setupWithViewPager lets the tab strip show the starting page
        // chosen by the currentId argument.
        vpPager.setCurrentItem(currentId);
    }

    @Override
    public void onMainThreadEvent(MyEvent noEvent) {
        switch (noEvent.getTag()) {
            case MaintancePlanOfThisDayChangeProject:
                // The event object is cast to ProjectInfo, so anything posting this tag must
                // attach one, or the cast throws.
                ProjectInfo newProjectInfo = (ProjectInfo) noEvent.getObject();
                if (!projectInfo.getYzGuid().equals(newProjectInfo.getYzGuid())){
                    //变更小区了
                    projectInfo = newProjectInfo;
                    showProjectInfo(projectInfo);
                }
                break;
        }
    }
}

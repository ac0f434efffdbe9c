/*
 * Shows a maintenance-record screen for one project: a header, and three tabbed pages in a
 * ViewPager for today's, overdue and historical maintenance. The project and the starting tab come
 * in through the arguments bundle and are read in onCreate. The pages are built and wired in
 * onViewCreated. Tapping the project bar opens a project picker in a new activity, tagged
 * MaintanceRecordChangeProject. onMainThreadEvent handles that tag by replacing the stored project
 * and redrawing the header, while each page reacts to the same tag in its own handler.
 */
package com.dalrozo.propertymanagement.fragment.maintencance;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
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
import com.dalrozo.propertymanagement.fragment.maintencance.planpart.HistoryMaintenanceFragment;
import com.dalrozo.propertymanagement.fragment.maintencance.planpart.OverMaintenanceFragment;
import com.dalrozo.propertymanagement.fragment.maintencance.planpart.TodayMaintenanceFragment;
import com.dalrozo.propertymanagement.fragment.project.ChangeProjectFragment;
import com.dalrozo.propertymanagement.model.UserModelItf;
import com.dalrozo.propertymanagement.network.result.project.ProjectInfo;

import java.util.ArrayList;

public class MaintenanceRecordFragment extends BaseFragment {


    /**
     * Argument key for the index of the tab to open first; onCreate falls back to FIRST when the
     * key is absent.
     */
    private static final String CURRENT = "CURRENT";
    /**
     * Page indices for setCurrentItem, in the order onViewCreated adds the tabs: FIRST is today's
     * maintenance, SECOND overdue and THIRD history.
     */
    public static final int FIRST = 0;
    public static final int SECOND = 1;
    public static final int THIRD = 2;

    /**
     * Callers pass FIRST, SECOND or THIRD as current; the project goes into the bundle as a
     * Serializable.
     */
    public static MaintenanceRecordFragment newInstance(ProjectInfo projectInfo, int current) {

        Bundle args = new Bundle();
        args.putSerializable(PROJECTINFO, projectInfo);
        args.putInt(CURRENT, current);
        MaintenanceRecordFragment fragment = new MaintenanceRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivRight;
    private RelativeLayout rlBarProject;
    private TextView tvProjectName;
    private TextView tvProjectChange;
    private RelativeLayout rlBarLiftSum;
    private TextView tvLiftHint;
    private TextView tvLiftCount;
    private TabLayout tabTitle;
    private ViewPager vpPager;
    private static final String PROJECTINFO = "PROJECTINFO";
    private volatile ProjectInfo projectInfo;
    private volatile int currentId = FIRST;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_tab_tilte_change_project;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is assumed non-null, which holds whenever the fragment is created through
        // newInstance.
        projectInfo = (ProjectInfo) getArguments().getSerializable(PROJECTINFO);
        currentId = getArguments().getInt(CURRENT, FIRST);
    }

    /**
     * These lists are fields, so they outlive a recreated view; onViewCreated clears them before
     * refilling.
     */
    private ArrayList<BaseFragment> fragments = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        ivRight = (ImageView) findViewById(R.id.iv_right);
        rlBarProject = (RelativeLayout) findViewById(R.id.rl_bar_project);
        tvProjectName = (TextView) findViewById(R.id.tv_project_name);
        tvProjectChange = (TextView) findViewById(R.id.tv_project_change);
        rlBarLiftSum = (RelativeLayout) findViewById(R.id.rl_bar_lift_sum);
        tvLiftHint = (TextView) findViewById(R.id.tv_lift_hint);
        tvLiftCount = (TextView) findViewById(R.id.tv_lift_count);
        tabTitle = (TabLayout) findViewById(R.id.tab_title);
        vpPager = (ViewPager) findViewById(R.id.vp_pager);
        rlBarProject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is given the default project's guid from the user model, not the guid
                // of the project currently shown, and the tag that onMainThreadEvent handles.
                FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(),
                        ChangeProjectFragment.newInstance(EventTag.MaintanceRecordChangeProject, UserModelItf.getInstance().getDefaultProjectInfo().getYzGuid()));
            }
        });
        setTitleStr("保养记录");
        setPopOrFinish();
        // Clearing first keeps a second onViewCreated on the same instance from appending a
        // duplicate set of three titles and pages.
        titles.clear();
        fragments.clear();
        titles.add("今日保养");
        titles.add("超期保养");
        titles.add("历史保养");
        // Each page gets the guid of the project known when the view is created; a later project
        // change reaches the pages only through their own event handlers.
        fragments.add(TodayMaintenanceFragment.newInstance(projectInfo.getYzGuid()));
        fragments.add(OverMaintenanceFragment.newInstance(projectInfo.getYzGuid()));
        fragments.add(HistoryMaintenanceFragment.newInstance(projectInfo.getYzGuid()));
        tabTitle.setTabMode(TabLayout.MODE_FIXED);
        MyFragmentPageAdapter adapter = new MyFragmentPageAdapter(getChildFragmentManager(), fragments, titles);
        vpPager.setAdapter(adapter);
        // With three pages and a limit of 3, every page is within the limit of the current one, so
        // all three child fragments stay alive rather than being destroyed when swiped off screen.
        vpPager.setOffscreenPageLimit(3);

        // This runs after setAdapter so the tabs are built from a pager that already has pages;
        // setCurrentItem then selects the requested tab, e.g. current = SECOND opens the overdue
        // page.
        tabTitle.setupWithViewPager(vpPager);
        vpPager.setCurrentItem(currentId);
        showProjectInfo(projectInfo);
    }

    @Override
    public void onMainThreadEvent(MyEvent noEvent) {
        switch (noEvent.getTag()) {
            case MaintanceRecordChangeProject:
                // The event object is cast to ProjectInfo and replaces the stored project, and
                // only the header is redrawn here; the pages refetch in their own handlers.
                projectInfo = (ProjectInfo) noEvent.getObject();
                showProjectInfo(projectInfo);
                break;
            default:
                break;
        }
    }


}

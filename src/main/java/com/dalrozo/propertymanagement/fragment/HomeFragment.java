/*
 * Drives the home screen: it shows the current project's name, address, lift count and headline
 * counts, and sends taps on its rows and tiles to feature screens opened in new holder activities.
 * onViewCreated looks up the views, wires the listeners, starts a lift summary request for the
 * stored default project and, in the meantime, fills the header from the cached login result. Each
 * successful summary request is saved in UserModel as the new default project, kept in
 * summaryResult and drawn by setData. These requests come from the first load, a pull-to-refresh,
 * a project change event or a refresh event. Several taps read the default project back from
 * UserModel, so the project shown here and the project used by the opened screens stay in step.
 */
package com.dalrozo.propertymanagement.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.App;
import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.activity.MainActivity;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.core.EventTag;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.core.MyEvent;
import com.dalrozo.propertymanagement.core.WebViewFragment;
import com.dalrozo.propertymanagement.fragment.error.ErrorStopPercentFragment;
import com.dalrozo.propertymanagement.fragment.maintenance.MaintenanceYearFragment;
import com.dalrozo.propertymanagement.fragment.maintencance.BaseMaintencancePlanOfDayFragment;
import com.dalrozo.propertymanagement.fragment.maintencance.MaintenanceRecordFragment;
import com.dalrozo.propertymanagement.fragment.membermanager.PersonManageFragment;
import com.dalrozo.propertymanagement.fragment.patrol.PatrolRecordFragment;
import com.dalrozo.propertymanagement.fragment.project.ChangeProjectFragment;
import com.dalrozo.propertymanagement.fragment.repair.ErrorAndWarnListTabFragment;
import com.dalrozo.propertymanagement.fragment.repair.ErrorCheckFragment;
import com.dalrozo.propertymanagement.fragment.repair.ErrorSWarnFragment;
import com.dalrozo.propertymanagement.fragment.repair.OverHuleWaitingFragment;
import com.dalrozo.propertymanagement.fragment.repair.RepairBuyReplacementFragment;
import com.dalrozo.propertymanagement.fragment.repair.RepairRecordFragment;
import com.dalrozo.propertymanagement.fragment.status.HealthStateOfProjectsFragment;
import com.dalrozo.propertymanagement.fragment.status.LiftStatusMonitorFragment;
import com.dalrozo.propertymanagement.fragment.trapped.TrappedWaitingFragment;
import com.dalrozo.propertymanagement.fragment.work.AttendanceFragment;
import com.dalrozo.propertymanagement.fragment.work.AttendanceOfProjectFragment;
import com.dalrozo.propertymanagement.fragment.work.MaintanceStateOfProjectFragment;
import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.model.UserModelItf;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.ProjectApi;
import com.dalrozo.propertymanagement.network.WorkApi;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.project.GetYzLiftSummaryResult;
import com.dalrozo.propertymanagement.network.result.project.ProjectInfo;
import com.dalrozo.propertymanagement.network.result.user.LoginResult;
import com.dalrozo.propertymanagement.network.result.work.GetAttendanceResult;
import com.dalrozo.propertymanagement.util.common.DateUtil;
import com.dalrozo.propertymanagement.view.home.DotView;
import com.dalrozo.propertymanagement.view.swipetoload.OnRefreshListener;
import com.dalrozo.propertymanagement.view.swipetoload.SwipeToLoadLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Date;

/**
 * Must be hosted by MainActivity, since showTags and setData cast the host activity to it to
 * update its message indicator.
 */
public class HomeFragment extends BaseFragment {
    private TextView tvPercent;
    private TextView tvAddress;
    private TextView tvHelp;
    private DotView otherPatrol;
    private LinearLayout  llPatrol;
    private LinearLayout content;
    private RelativeLayout rlBarProject;
    private TextView tvProjectName;
    private RelativeLayout rlBarLiftSum;
    private TextView tvLiftCount;
    private TextView tvProjectChange;
    private TextView tvLiftHint;
    private SwipeToLoadLayout swipeToLoadLayout;
    private NestedScrollView swipeTarget;

    private DotView toolMain;
    private DotView toolRepair;
    private DotView toolWarn;
    private DotView toolTrap;
    private DotView otherMonitor;
    private DotView otherYearCheck;
    private DotView otherOverHual;
    private DotView otherBuy;
    private DotView otherPerson;
    private DotView otherLinePatrol;
    private DotView otherAttendance;
    private DotView otherHealth;
    private DotView other_one_lift_one_record;

    private LinearLayout llTodayMain;
    private TextView tvTodayMain;
    private LinearLayout llOverMain;
    private TextView tvOverMain;
    private LinearLayout llRepairing;
    private TextView tvRepairing;
    private LinearLayout llSWarn;
    private TextView tvSWarn;



    /**
     * Latest summary from GetYzLiftSummary; both success paths assign it immediately before
     * calling setData, which reads every header value and badge count from it.
     */
    private GetYzLiftSummaryResult summaryResult;

    /**
     * Passes an empty argument bundle; the screen reads its project from UserModel instead of from
     * arguments.
     */
    public static HomeFragment newInstance() {

        Bundle args = new Bundle();

        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_home;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setSwipeBackEnable(false);
        content = (LinearLayout) findViewById(R.id.content);
        llPatrol = (LinearLayout) findViewById(R.id.ll_patrol);
        rlBarProject = (RelativeLayout)findViewById(R.id.rl_bar_project);
        tvProjectName = (TextView)findViewById(R.id.tv_project_name);
        tvProjectChange = (TextView)findViewById(R.id.tv_project_change);
        rlBarLiftSum = (RelativeLayout)findViewById(R.id.rl_bar_lift_sum);
        tvLiftHint = (TextView)findViewById(R.id.tv_lift_hint);
        tvLiftCount = (TextView)findViewById(R.id.tv_lift_count);
        swipeToLoadLayout = (SwipeToLoadLayout)findViewById(R.id.swipeToLoadLayout);
        swipeTarget = (NestedScrollView) findViewById(R.id.swipe_target);

        toolMain = (DotView)findViewById(R.id.tool_main);
        toolRepair = (DotView)findViewById(R.id.tool_repair);
        toolWarn = (DotView)findViewById(R.id.tool_warn);
        toolTrap = (DotView)findViewById(R.id.tool_trap);
        otherMonitor = (DotView)findViewById(R.id.other_monitor);
        otherYearCheck = (DotView)findViewById(R.id.other_year_check);
        otherOverHual = (DotView)findViewById(R.id.other_over_hual);
        otherBuy = (DotView)findViewById(R.id.other_buy);
        otherPerson = (DotView)findViewById(R.id.other_person);
        otherPatrol = (DotView)findViewById(R.id.other_patrol);
        otherLinePatrol = (DotView)findViewById(R.id.other_line_patrol);
        otherAttendance = (DotView)findViewById(R.id.other_attendance);
        otherHealth =(DotView) findViewById(R.id.other_health);
        other_one_lift_one_record =(DotView) findViewById(R.id.other_one_lift_one_record);

        // These two visibilities only hold until bindClickEvent runs just below, where the role
        // type check sets them again.
        otherPatrol.setVisibility(View.GONE);
        llPatrol.setVisibility(View.VISIBLE);

        tvPercent = (TextView) findViewById(R.id.tv_percent);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvHelp = (TextView) findViewById(R.id.tv_help);
        llTodayMain = (LinearLayout) findViewById(R.id.ll_today_main);
        tvTodayMain = (TextView) findViewById(R.id.tv_today_main);
        llOverMain = (LinearLayout) findViewById(R.id.ll_over_main);
        tvOverMain = (TextView) findViewById(R.id.tv_over_main);
        llRepairing = (LinearLayout) findViewById(R.id.ll_repairing);
        tvRepairing = (TextView) findViewById(R.id.tv_repairing);
        llSWarn = (LinearLayout) findViewById(R.id.ll_s_warn);
        tvSWarn = (TextView) findViewById(R.id.tv_s_warn);
        // Order matters: listeners and role visibility are set first, then the summary request
        // starts, and showTags fills the header from the login result at once; the request's
        // callbacks are delivered through the main thread afterwards, so setData later overwrites
        // those cached values.
        bindClickEvent();
        getDefaultProjectInfo(false);
        showTags();

    }

    /**
     * Keeps the header from being blank while the summary request runs; when no login result is
     * stored it leaves every view untouched. The lift count is shown bare here, while setData
     * appends the unit 台.
     */
    private void showTags() {
        LoginResult info = UserModel.getInstance().getLoginResult();
        if (info != null) {
            tvProjectName.setText(info.YzName);
            tvLiftCount.setText(info.LiftCount +"");
            ((MainActivity)getHostActivity()).setMessageState(info.xx>0);
            tvTodayMain.setText(info.jrbyCount);
            tvOverMain.setText(info.cqbyCount);
            tvRepairing.setText(info.jxzCount);
            tvSWarn.setText(info.sjyjCount);
            tvPercent.setText(info.dtbzl);
            tvAddress.setText(info.yzAddress);
        }

    }

    private void setDot(int count, TextView target){
        if(count==0){
            target.setVisibility(View.INVISIBLE);
        }
        else if (count>99) {
            target.setVisibility(View.VISIBLE);
            target.setText("99+");
        }
        else {
            target.setVisibility(View.VISIBLE);
            target.setText(count+"");
        }
    }

    /**
     * autorefresh is true only on the pull-to-refresh path, and it tells both callbacks to stop
     * the refresh spinner; the first load and the HomeFragmentNeedRefresh event pass false because
     * no spinner was started for them.
     */
    private void getDefaultProjectInfo(final boolean autorefresh) {
        // Falls back to an empty project id when no default project has been saved yet, as on the
        // very first load.
        String temp = "";
        if (UserModel.getInstance().getDefaultProjectInfo() != null) {
            temp = UserModel.getInstance().getDefaultProjectInfo().getYzGuid();
        }
        // observeOn moves both callbacks to the main thread so they may touch the views.
        addToList(ProjectApi.GetYzLiftSummary(UserModel.getInstance().getUserId(), temp)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new MyDisposableSubscriber<GetYzLiftSummaryResult>(getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        if (autorefresh) {
                            swipeToLoadLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onSuccess(GetYzLiftSummaryResult getYzLiftSummaryResult) {
                        if (autorefresh) {
                            swipeToLoadLayout.setRefreshing(false);
                        }
                        //此处获得首页的小区信息
                        UserModel.getInstance().saveDefaultProjectInfo(getYzLiftSummaryResult);
                        // Must be set before setData, which reads nothing but this field.
                        summaryResult = getYzLiftSummaryResult;
                        setData();
                    }
                }));

    }

    /**
     * Draws summaryResult in three steps: header texts, then badge numbers on the DotView tiles,
     * then the host's message indicator.
     */
    private void setData() {
        tvProjectName.setText(summaryResult.getYzName());
        // Appends the unit, e.g. a lift count of 12 shows as 12台.
        tvLiftCount.setText(summaryResult.getLiftCount() + "台");
        ((MainActivity)getHostActivity()).setMessageState(summaryResult.xx>0);
        tvTodayMain.setText(summaryResult.jrbyCount);
        tvOverMain.setText(summaryResult.cqbyCount);
        tvRepairing.setText(summaryResult.jxzCount);
        tvSWarn.setText(summaryResult.sjyjCount);
        tvPercent.setText(summaryResult.dtbzl);
        tvAddress.setText(summaryResult.getYzAddress());

        // Pushes the raw counts from the summary onto the DotView badges of the matching tiles.
        otherPerson.setNum(summaryResult.rrgl);
        toolRepair.setNum(summaryResult.wxCount);
        toolTrap.setNum(summaryResult.krjy);
        toolWarn.setNum(summaryResult.bzyjCount);
        otherYearCheck.setNum(summaryResult.dpjCount);
        otherYearCheck.setNum(summaryResult.ycCount);
        if (summaryResult != null) {
            ((MainActivity) getHostActivity()).setMessageState(summaryResult.xx > 0);
        }
    }

    /**
     * Wires the pull-to-refresh and the tap targets, then sets patrol and person-management
     * visibility by role. Most taps open a feature screen in a new FragmentHolderActivity; the
     * attendance tile first asks the server which screen to open.
     */
    private void bindClickEvent() {
        // Only pull-to-refresh is enabled; each pull reruns the summary request with autorefresh
        // true, so either callback ends the spinner.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDefaultProjectInfo(true);
            }
        });
        tvProjectName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the project chooser with the ChangeProject tag and the current project id;
                // onMainThreadEvent handles that tag with a ProjectInfo payload. The id is read
                // from the default project in UserModel, which a successful summary request
                // stores.
                FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), ChangeProjectFragment.newInstance(EventTag.ChangeProject, UserModel.getInstance().getDefaultProjectInfo().getYzGuid()));
            }
        });
        // the "切换项目" label beside the name opens the same chooser
        tvProjectChange.setOnClickListener(v -> tvProjectName.performClick());
        llTodayMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the day plan for the default project, with today's date in year-month-day
                // form; the final argument 0 is the only difference from the overdue row, which
                // passes 1.
                FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), BaseMaintencancePlanOfDayFragment.newInstance(DateUtil.getStringYMD(new Date()), UserModel.getInstance().getDefaultProjectInfo(),0));

            }
        });
        llOverMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), BaseMaintencancePlanOfDayFragment.newInstance(DateUtil.getStringYMD(new Date()), UserModel.getInstance().getDefaultProjectInfo(),1));

            }
        });
        llRepairing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), ErrorCheckFragment.newInstance());
            }
        });
        llSWarn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), ErrorSWarnFragment.newInstance());
            }
        });
        toolMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the default project through UserModelItf rather than UserModel and passes
                // mode 0 to the record screen.
                FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), MaintenanceRecordFragment.newInstance(UserModelItf.getInstance().getDefaultProjectInfo(), 0));
            }
        });
        toolRepair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //维修记录
                FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), RepairRecordFragment.newInstance());
            }
        });
        toolWarn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), ErrorAndWarnListTabFragment.newInstance());
            }
        });
        toolTrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), TrappedWaitingFragment.newInstance());
            }
        });
        otherMonitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), LiftStatusMonitorFragment.newInstance());
            }
        });
        otherYearCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), MaintenanceYearFragment.newInstance());
            }
        });
        otherOverHual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), OverHuleWaitingFragment.newInstance());
            }
        });
        otherBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), RepairBuyReplacementFragment.newInstance());
            }
        });


        otherAttendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断权限
                startProgressBar("请求中...");
                // Today's year-month string, sent as the attendance period; the screens opened
                // below compute the same month again.
                String date = DateUtil.getStringYM(new Date());
                addToList(WorkApi.GetAttendance1(date)
                .subscribeWith(new MyDisposableSubscriber<GetAttendanceResult>(getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        // On failure the server's description is shown as a toast and no screen
                        // opens.
                        closePrograssBar();
                        toast(baseResult.des);
                    }

                    @Override
                    public void onSuccess(GetAttendanceResult t) {
                        closePrograssBar();
                        // PageType 1 opens AttendanceFragment, 2 opens AttendanceOfProjectFragment
                        // with no project and this month, and any other value, e.g. 0 or 3, opens
                        // MaintanceStateOfProjectFragment with no project and this month.
                        if (t.PageType == 1) {
                            startFragmentAcitivty(AttendanceFragment.newInstance());
                        } else if (t.PageType == 2) {
                            startFragmentAcitivty(AttendanceOfProjectFragment.newInstance(null,DateUtil.getStringYM(new Date())));
                        } else {
                            startFragmentAcitivty(MaintanceStateOfProjectFragment.newInstance(null, null, DateUtil.getStringYM(new Date())));

                        }

                    }

                }));
            }
        });

        otherHealth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens through BaseFragment's startFragmentAcitivty helper, as the attendance
                // results do, rather than calling FragmentHolderActivity directly.
                startFragmentAcitivty(HealthStateOfProjectsFragment.newInstance());
            }
        });
        otherPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), PersonManageFragment.newInstance());
            }
        });
        // Both patrol entries open the same patrol record screen; the role check below decides
        // which of them the user sees.
        otherPatrol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), PatrolRecordFragment.newInstance());
            }
        });
        otherLinePatrol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), PatrolRecordFragment.newInstance());
            }
        });
        other_one_lift_one_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), LiftListFragment.newInstance());
            }
        });

        // Role type 2 gets the patrol entry inside llPatrol and a visible, clickable
        // person-management tile. Every other role type gets the standalone patrol tile, and
        // person management is both hidden and made unclickable.
        if(UserModel.getInstance().getRoleType() == 2){
            otherPatrol.setVisibility(View.GONE);
            llPatrol.setVisibility(View.VISIBLE);
            otherPerson.setVisibility(View.VISIBLE);
            otherPerson.setClickable(true);
        }else{
            otherPatrol.setVisibility(View.VISIBLE);
            llPatrol.setVisibility(View.GONE);
            otherPerson.setVisibility(View.GONE);
            otherPerson.setClickable(false);
        }
        // Tapping the percentage, which holds dtbzl from the summary or login result, opens the
        // stop percentage screen.
        tvPercent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), ErrorStopPercentFragment.newInstance());
            }
        });
        tvHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads the help page under App.host in a web view titled 新手指南.
                startFragmentAcitivty(WebViewFragment.newInstance(App.host + "/help/wb-helps/wb.html", "新手指南"));
            }
        });
    }


    @Override
    public void onMainThreadEvent(MyEvent noEvent) {
        switch (noEvent.getTag()) {

            case HomeChangeProject:
            case ChangeProject:
                // The cast requires the event object to be a ProjectInfo for both of these tags.
                ProjectInfo data = (ProjectInfo) noEvent.getObject();
                addToList(ProjectApi.GetYzLiftSummary(UserModel.getInstance().getUserId(), data.getYzGuid())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new MyDisposableSubscriber<GetYzLiftSummaryResult>(getDialogController()) {
                            @Override
                            public void onServerFail(BaseResult baseResult) {
                                toast(baseResult.des);
                            }

                            @Override
                            public void onSuccess(GetYzLiftSummaryResult getYzLiftSummaryResult) {
                                UserModel.getInstance().saveDefaultProjectInfo(getYzLiftSummaryResult);
                                summaryResult = getYzLiftSummaryResult;
                                setData();
                            }
                        }));
                break;
            case HomeFragmentNeedRefresh:
                getDefaultProjectInfo(false);
                break;
        }
    }


}

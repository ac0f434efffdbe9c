/*
 * Shows a month calendar of lift maintenance plans for one project, with the selected day's
 * planned, finished and overdue counts below it. On view creation it wires the header and project
 * bar, builds the first month grid, sets thisMonth to the current yyyy-MM and requests that
 * month's plan list. The month arrows build a new grid and adapter, flip the ViewFlipper to it,
 * recompute thisMonth from the jumpMonth offset and fetch again. Tapping a day cell or loading the
 * current month runs showSelectDayInfo, which marks one PlanDate as selected, fills the counts and
 * points the count rows at selectDay. A project-change event swaps projectInfo and refetches the
 * same month.
 */
package com.dalrozo.propertymanagement.fragment.maintencance;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.adapter.MyEveryDayAdapter;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.core.EventTag;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.core.MyEvent;
import com.dalrozo.propertymanagement.fragment.project.ChangeProjectFragment;
import com.dalrozo.propertymanagement.model.UserModelItf;
import com.dalrozo.propertymanagement.network.MaintenanceApi;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.maintenance.GetMonthWbPlanResult;
import com.dalrozo.propertymanagement.network.result.maintenance.PlanDate;
import com.dalrozo.propertymanagement.network.result.project.ProjectInfo;
import com.dalrozo.propertymanagement.util.calendar.OnRecycleViewItemClickListener;
import com.dalrozo.propertymanagement.util.common.DateUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MaintenancePlanFragment extends BaseFragment {

    private LinearLayout content;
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

    private ImageView prevMonth;
    private TextView currentMonth;
    private ImageView nextMonth;
    private ViewFlipper flipper;
    private RecyclerView recyclerView;
    private MyEveryDayAdapter adapter;
    /**
     * Month offset from the current month; the arrows change it by one, and both thisMonth and
     * each new adapter are derived from it.
     */
    private int jumpMonth = 0;
    private int jumpYear = 0;
    private int year_c = 0;
    private int month_c = 0;
    private int day_c = 0;
    /**
     * Passed to the month-change methods, which insert the new grid at flipper index gvFlag + 1.
     */
    private int gvFlag = 0;

    private LinearLayout llPlan;
    private TextView tvPlanCount;
    private LinearLayout llDone;
    private TextView tvDoneCount;
    private LinearLayout llOver;
    private TextView tvOverCount;

    /**
     * Starts as the user's default project and is replaced only by a change event for a different
     * project.
     */
    private volatile ProjectInfo projectInfo = UserModelItf.getInstance().getDefaultProjectInfo();

    /**
     * The month whose plan list is requested; a reply is applied only if this still matches the
     * month it was requested for.
     */
    private volatile String thisMonth;//yyyy-MM
    /**
     * Null while a request is in flight, so showSelectDayInfo leaves the counts alone until the
     * new list arrives.
     */
    public List<PlanDate> planDates;
    /**
     * Day string from DateUtil.getStringYMD, set by showSelectDayInfo and passed to every detail
     * page opened from here.
     */
    private String selectDay;

    public static MaintenancePlanFragment newInstance(){
        Bundle args = new Bundle();
        MaintenancePlanFragment fragment = new MaintenancePlanFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_maintenance_plan;
    }

    /**
     * Pops back to the previous fragment when there is one, otherwise finishes the host activity;
     * returning true consumes the back press either way.
     */
    @Override
    public boolean onBackPressedSupport() {
        if (getPreFragment() != null) {
            pop();
        } else {
            getHostActivity().finish();
        }
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setPopOrFinish();
        setTitleStr("保养计划");

        content = (LinearLayout) findViewById(R.id.content);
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
        prevMonth = (ImageView) findViewById(R.id.prevMonth);
        currentMonth = (TextView) findViewById(R.id.currentMonth);
        nextMonth = (ImageView) findViewById(R.id.nextMonth);
        flipper = (ViewFlipper) findViewById(R.id.flipper);
        llPlan = (LinearLayout) findViewById(R.id.ll_plan);
        tvPlanCount = (TextView) findViewById(R.id.tv_plan_count);
        llDone = (LinearLayout) findViewById(R.id.ll_done);
        tvDoneCount = (TextView) findViewById(R.id.tv_done_count);
        llOver = (LinearLayout) findViewById(R.id.ll_over);
        tvOverCount = (TextView) findViewById(R.id.tv_over_count);

        tvRight.setText("详情");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The detail page gets the projectInfo field, which may have been changed here.
                // Mode 0 is the same code the plan row passes.
                FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(),
                        BaseMaintencancePlanOfDayFragment.newInstance(selectDay, projectInfo, 0));
            }
        });

        // The lift count is shown with the 台 unit appended.
        tvProjectName.setText(projectInfo.getYzName());
        tvLiftCount.setText(projectInfo.getLiftCount() + "台");


        // The picker receives the event tag and the current project guid; its choice returns
        // through onMainThreadEvent.
        tvProjectChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(),
                        ChangeProjectFragment.newInstance(EventTag.MaintancePlanCalendarChangeProject, projectInfo.getYzGuid()));
            }
        });

        // setData builds the first grid and adapter; thisMonth must be set before fetchData, which
        // reads and splits it.
        initData();
        setData();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        thisMonth = sdf.format(calendar.getTime());

        fetchData();
    }

    @Override
    public void onMainThreadEvent(MyEvent noEvent) {
        switch (noEvent.getTag()) {
            // Fired with the ProjectInfo chosen in ChangeProjectFragment.
            case MaintancePlanCalendarChangeProject:
                ProjectInfo info = (ProjectInfo) noEvent.getObject();
                // Choosing the project already shown does nothing, so no labels change and no
                // request is made.
                if (!projectInfo.getYzGuid().equals(info.getYzGuid())){
                    projectInfo = info;
                    tvProjectName.setText(projectInfo.getYzName());
                    tvLiftCount.setText(projectInfo.getLiftCount() + "台");

                    // Refetches for the month already on screen, so the calendar stays on the same
                    // page.
                    fetchData();
                }
                break;
        }
    }

    private void fetchData() {
        startProgressBar("加载中...");
        planDates = null;
        final String month = thisMonth;
        // thisMonth is split on "-" into year and month strings for the request, e.g. "yyyy-03"
        // gives the year part and "03".
        addToList(MaintenanceApi.GetMonthWbPlan(
                UserModelItf.getInstance().getUserId(),
                projectInfo.getYzGuid(),
                thisMonth.split("-")[0],
                thisMonth.split("-")[1])
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new MyDisposableSubscriber<GetMonthWbPlanResult>(getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        // Only the progress bar closes; planDates stays null, so the counts are
                        // not updated.
                        closePrograssBar();
                    }

                    @Override
                    public void onSuccess(GetMonthWbPlanResult getMonthWbPlanResult) {
                        closePrograssBar();
                        // A reply for a month no longer shown is dropped.
                        if (!month.equals(thisMonth)) {
                            return;
                        }
                        // Assigned before checkToday because showSelectDayInfo reads this field,
                        // not the argument.
                        planDates = getMonthWbPlanResult.PlanDate;
                        checkToday(getMonthWbPlanResult.PlanDate);

                        // The handler uses whichever adapter the field holds when the reply runs,
                        // which is the grid built by the last month change.
                        if(adapter != null) {
                            adapter.setPlanDates(getMonthWbPlanResult.PlanDate);
                        }

                        bindData();
                    }
                }));
    }

    /**
     * When the loaded month is the current month, marks today's entry as selected and shows
     * today's counts; for any other month nothing is selected.
     */
    private void checkToday(List<PlanDate> planDate){

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        String temp = sdf.format(calendar.getTime());
        if (temp.equals(thisMonth)) {
            int index = calendar.get(Calendar.DAY_OF_MONTH);
            // Entries are indexed by day minus one; on day 15 with 30 entries, entry 14 is marked,
            // and if the list is shorter than the day, the last entry is marked instead.
            if (planDate.size()>=index) {
                PlanDate today = planDate.get(index -1);
                today.selected = true;
            }else if (planDate.size()>=1){
                PlanDate today = planDate.get(planDate.size() -1);
                today.selected = true;
            }


            // Passes today's calendar, so selectDay and the counts switch to today whenever the
            // current month is reloaded.
            showSelectDayInfo(calendar);
        }
    }

    private void setData() {
        fillAllDate();

    }

    /**
     * Both arrows pass gvFlag, which the month-change methods use as the base insert index in the
     * flipper.
     */
    private void initData() {
        prevMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterPrevMonth(gvFlag);
            }
        });
        nextMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterNextMonth(gvFlag);
            }
        });
    }

    private void bindData(){

    }

    /**
     * Builds the selection state for the given day: selectDay, a single selected PlanDate and the
     * three count rows, each opening the day page in its own mode.
     */
    private void showSelectDayInfo(Calendar calendar){

        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
        String dateNowStr = sdf.format(calendar.getTime());
        int index = calendar.get(Calendar.DAY_OF_WEEK);
        String s = dateNowStr + "   " + getWeekDay(index);

        selectDay = DateUtil.getStringYMD(calendar.getTime());


         // index is reused: it now holds the day of the month, used as a one-based position in
         // planDates.
         index = calendar.get(Calendar.DAY_OF_MONTH);
        if (planDates != null && planDates.size()>0 ){
            // All entries are cleared first so only the tapped day stays marked in the grid.
            for (PlanDate temp : planDates) {
                temp.selected = false;
            }
            PlanDate temp = planDates.get(index-1);
              temp.selected = true;

            // Redraws the grid so the new selection shows.
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // Each count is drawn in its own color: plan, finished, overdue.
            setTextWithHtml("计划维保电梯",tvPlanCount, temp.PlanCount, "#72E6C8");
            setTextWithHtml("已完成维保电梯",tvDoneCount,temp.FinishCount, "#7DC0FF");
            setTextWithHtml("超期维保电梯",tvOverCount, temp.OverdueCount, "#FF7B88");
        }

        // Listeners are set on every call; they read selectDay and projectInfo when clicked, so a
        // click opens the most recent day and project. The plan, done and overdue rows pass modes
        // 0, 2 and 1.
        llPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(),
                        BaseMaintencancePlanOfDayFragment.newInstance(selectDay, projectInfo, 0));
            }
        });

        llDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(),
                        BaseMaintencancePlanOfDayFragment.newInstance(selectDay, projectInfo, 2));
            }
        });

        llOver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(),
                        BaseMaintencancePlanOfDayFragment.newInstance(selectDay, projectInfo, 1));
            }
        });
    }

    private void hideSelectDayInfo(){

    }

    /**
     * Builds a small HTML string: prefix, two spaces, the count in the given color, then 台. A
     * count of 5 with #72E6C8 renders the prefix followed by a colored 5 and the unit.
     */
    private void setTextWithHtml(String prefx , TextView textView, int count, String color){
        String html = prefx + "&nbsp;&nbsp;<font color='" + color +"'>"+ count+"&nbsp;&nbsp;</font>台";
        textView.setText(Html.fromHtml(html));
    }

    /**
     * Builds the first calendar page for the current month and records today's year, month and
     * day, which every later adapter also receives along with jumpMonth.
     */
    private void fillAllDate() {

        Date date = new Date();
        // Month and day are formatted without padding, and each part of the split is parsed as an
        // int.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-M-d");
        String currentDate = sdf1.format(date);
          year_c = Integer.parseInt(currentDate.split("-")[0]);
          month_c = Integer.parseInt(currentDate.split("-")[1]);
          day_c = Integer.parseInt(currentDate.split("-")[2]);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
        String dateNowStr = sdf.format(date);
        currentMonth.setText(dateNowStr);


        // Clears the flipper so it holds only the grid added at index 0 below.
        flipper.removeAllViews();
        flipper.requestDisallowInterceptTouchEvent(true);

        adapter = new MyEveryDayAdapter(_mActivity, _mActivity.getResources(), jumpMonth, jumpYear, year_c, month_c, day_c, new OnRecycleViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                int startPosition = adapter.getStartPositon();
                int endPosition = adapter.getEndPosition();
                // Only taps from startPosition - 7 up to endPosition - 7 are handled; with start
                // 10 and end 45, positions 3 through 38 select a day and the rest are ignored.
                if (startPosition <= (position + 7) && position <= (endPosition - 7)) {
                    // The part before the first "." in the cell's date string is taken as the day
                    // number.
                    String scheduleDay = adapter.getDateByClickItem(position).split("\\.")[0];  //这一天的阳历
                    String scheduleYear = adapter.getShowYear();
                    String scheduleMonth = adapter.getShowMonth();

                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, Integer.parseInt(scheduleYear));
                    // Calendar months are zero-based, so the adapter's shown month is reduced by
                    // one.
                    calendar.set(Calendar.MONTH, Integer.parseInt(scheduleMonth) - 1);
                    calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(scheduleDay));

                    showSelectDayInfo(calendar);
                }
            }
        });

        // Replaces the recyclerView field, so it must run before the adapter is attached and the
        // view added to the flipper.
        addGridView();   //添加一个gridView

        recyclerView.setAdapter(adapter);
        flipper.addView(recyclerView, 0);

    }

    /**
     * Moves the calendar back one month: new grid and adapter, new thisMonth and fetch, updated
     * header, then a right-push flip that drops the old grid.
     */
    private void enterPrevMonth(int gvFlag) {

        addGridView();   //添加一个gridView
        jumpMonth--;     //上一个月

        prevMonth.setVisibility(View.VISIBLE);
        nextMonth.setVisibility(View.VISIBLE);


            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            // Calendar.add rolls the year, so a jumpMonth of -1 in January gives December of the
            // previous year.
            cal.add(Calendar.MONTH, jumpMonth);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
             thisMonth = sdf.format(cal.getTime());
            // fetchData only starts the request; the adapter built below is the one the reply
            // updates.
            fetchData();

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            String temp = sdf.format(calendar.getTime());
            // Compares with the real current month; hideSelectDayInfo runs for any other month.
            if (!temp.equals(thisMonth)) {
                hideSelectDayInfo();
            }


        adapter = new MyEveryDayAdapter(_mActivity, _mActivity.getResources(), jumpMonth, jumpYear, year_c, month_c, day_c, new OnRecycleViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                int startPosition = adapter.getStartPositon();
                int endPosition = adapter.getEndPosition();
                if (startPosition <= (position + 7) && position <= (endPosition - 7)) {
                    String scheduleDay = adapter.getDateByClickItem(position).split("\\.")[0];  //这一天的阳历
                    String scheduleYear = adapter.getShowYear();
                    String scheduleMonth = adapter.getShowMonth();


                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, Integer.parseInt(scheduleYear));
                    calendar.set(Calendar.MONTH, Integer.parseInt(scheduleMonth) - 1);
                    calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(scheduleDay));

                    showSelectDayInfo(calendar);


                }

            }
        });

        recyclerView.setAdapter(adapter);
        // Reads year and month from the new adapter, so it must follow the adapter assignment.
        addTextToTopTextView(currentMonth);

        // With gvFlag 0 the new grid goes to index 1 behind the current one at index 0.
        flipper.addView(recyclerView, gvFlag + 1);
        flipper.setInAnimation(AnimationUtils.loadAnimation(_mActivity, R.anim.push_right_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(_mActivity, R.anim.push_right_out));
        // Stepping back from index 0 wraps to the last child, which is the new grid at index 1.
        flipper.showPrevious();
        // Removing the old grid at index 0 leaves one child again, so the same indices work on the
        // next arrow press.
        flipper.removeViewAt(0);
    }

    /**
     * Creates a fresh seven-column grid that sizes to its content and does not scroll on its own;
     * the caller attaches the adapter and adds it to the flipper.
     */
    private void addGridView() {

            recyclerView = new RecyclerView(_mActivity);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(_mActivity, 7);
        mLayoutManager.setAutoMeasureEnabled(true);

            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setLayoutManager(mLayoutManager);

    }

    /**
     * Mirror of enterPrevMonth: jumpMonth goes up by one and the flipper uses a left-push
     * animation and showNext to reach the new grid.
     */
    private void enterNextMonth(int gvFlag) {
        addGridView();   //添加一个gridView
        jumpMonth++;     //下一个月

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.add(Calendar.MONTH, jumpMonth);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        // Calendar.add rolls the year, so stepping past December gives January of the next year.
        thisMonth = sdf.format(cal.getTime());

        fetchData();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        String temp = sdf.format(calendar.getTime());
        if (!temp.equals(thisMonth)) {
            hideSelectDayInfo();
        }



        adapter = new MyEveryDayAdapter(_mActivity, _mActivity.getResources(), jumpMonth, jumpYear, year_c, month_c, day_c, new OnRecycleViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                int startPosition = adapter.getStartPositon();
                int endPosition = adapter.getEndPosition();
                if (startPosition <= (position + 7) && position <= (endPosition - 7)) {
                    String scheduleDay = adapter.getDateByClickItem(position).split("\\.")[0];  //这一天的阳历
                    String scheduleYear = adapter.getShowYear();
                    String scheduleMonth = adapter.getShowMonth();


                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, Integer.parseInt(scheduleYear));
                    calendar.set(Calendar.MONTH, Integer.parseInt(scheduleMonth) - 1);
                    calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(scheduleDay));

                    showSelectDayInfo(calendar);

                }
            }
        });
        recyclerView.setAdapter(adapter);
        addTextToTopTextView(currentMonth);

        flipper.addView(recyclerView, gvFlag + 1);
        flipper.setInAnimation(AnimationUtils.loadAnimation(_mActivity, R.anim.push_left_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(_mActivity, R.anim.push_left_out));
        // From index 0, showNext moves to the new grid at index 1 before the old one is removed.
        flipper.showNext();
        flipper.removeViewAt(0);

    }

    /**
     * Writes the header as the adapter's shown year with 年 and month with 月, followed by a tab.
     */
    public void addTextToTopTextView(TextView view) {

        StringBuffer textDate = new StringBuffer();

        textDate.append(adapter.getShowYear()).append("年").append(adapter.getShowMonth()).append("月").append("\t");
        view.setText(textDate);

    }

    /**
     * Maps Calendar.DAY_OF_WEEK constants to Chinese weekday names; any value outside SUNDAY
     * through SATURDAY gets the fallback string.
     */
    public static String getWeekDay(int index) {
       return index == Calendar.MONDAY ? "星期一"
                : index == Calendar.TUESDAY ? "星期二"
                : index == Calendar.WEDNESDAY ? "星期三"
                : index == Calendar.THURSDAY ? "星期四"
                : index == Calendar.FRIDAY ? "星期五"
                : index == Calendar.SATURDAY ? "星期六"
                : index == Calendar.SUNDAY ? "星期日" : "末日";
    }
}

/*
 * Shows one month of maintenance attendance for a project. Each row gives a person, a project name
 * and a lift count with its abnormal count highlighted, and tapping a row opens
 * MaintanceStateOfProjectFragment for that project, person and month. onViewCreated reads the
 * project id and month from the arguments, wires the views, builds the month picker from the text
 * already in tvTime, and then loads data through refresh. The date field is shared by refresh, the
 * picker callback and the row click: picking a month rewrites it and reloads, and a tapped row
 * reads it. Each successful load replaces the contents of data, which the adapter reads directly.
 */
package com.dalrozo.propertymanagement.fragment.work;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.WorkApi;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.work.GetAttendanceResult;
import com.dalrozo.propertymanagement.util.common.DateUtil;
import com.dalrozo.propertymanagement.util.logger.MyLog;
import com.dalrozo.propertymanagement.view.common.EmptyRecycleView;
import com.dalrozo.propertymanagement.view.swipetoload.OnLoadMoreListener;
import com.dalrozo.propertymanagement.view.swipetoload.OnRefreshListener;
import com.dalrozo.propertymanagement.view.swipetoload.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AttendanceOfProjectFragment extends BaseFragment {
    private static final String PROJECTID = "PROJECTID";
    private static final String DATE = "Date";
    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private TextView tvTime;
    private ImageView ivRight;
    private SwipeToLoadLayout swipeToLoadLayout;
    private EmptyRecycleView swipeTarget;
    private MyAdapter adapter;
    /**
     * Backing list for MyAdapter. It is never reassigned; each successful load clears it and
     * refills it, then notifies the adapter.
     */
    private List<GetAttendanceResult.GetAttendanceItem> data = new ArrayList<>();
    private TimePickerView pickerView;
    private String projectId;
    /**
     * Month string in the DateUtil.getStringYM form. It is null or empty only until the first
     * refresh, which fills in the current month.
     */
    private String date;


    /**
     * Keys must match the getString calls at the start of onViewCreated. A null or empty date
     * makes the first load use the current month instead.
     */
    public static AttendanceOfProjectFragment newInstance(String projectId, String date) {
        Bundle args = new Bundle();
        args.putString(PROJECTID, projectId);
        args.putString(DATE, date);
        AttendanceOfProjectFragment fragment = new AttendanceOfProjectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        projectId = getArguments().getString(PROJECTID);
        date = getArguments().getString(DATE);
        MyLog.d(date);

        ivLeft = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        tvTime = (TextView) findViewById(R.id.tv_time);
        ivRight = (ImageView) findViewById(R.id.iv_right);
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipeTarget = (EmptyRecycleView) findViewById(R.id.swipe_target);

        // Must run before initTimerPicker below, which parses this label text to preselect the
        // picker's month.
        tvTime.setText(DateUtil.getYMString(DateUtil.getDateyyyyMM(date)));

        ivRight.setImageResource(R.drawable.calcander);
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pickerView is built by initTimerPicker later in onViewCreated, so it exists
                // before any click can arrive. Passing tvTime here makes it the view handed back
                // to onTimeSelect, which writes the new month label into it.
                pickerView.show(tvTime);
            }
        });

        setTitleStr("维保考勤");
        setPopOrFinish();

        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        // The adapter is attached before refresh runs, so the notifyDataSetChanged in the success
        // callback reaches a live adapter.
        swipeTarget.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        adapter = new MyAdapter();
        swipeTarget.setAdapter(adapter);
        initTimerPicker();
        refresh();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_attendance_of_project;
    }

    /**
     * Clears both swipe indicators, because every server outcome ends here whether a
     * pull-to-refresh or a load-more started it.
     */
    protected void stopRefresh() {
        swipeToLoadLayout.setRefreshing(false);
        swipeToLoadLayout.setLoadingMore(false);
    }

    /**
     * Picks the request from the date field. The empty case assigns date before calling, so after
     * the first load every later refresh, including those from the picker, takes the else branch
     * and sends projectId as well.
     */
    private void refresh() {
        if (TextUtils.isEmpty(date)) {
            // First load with no month argument: it queries GetAttendance1 with only the current
            // month, so projectId plays no part in this request.
            date = DateUtil.getStringYM(new Date());
            addToList(WorkApi.GetAttendance1(date).subscribeWith(new MyDisposableSubscriber<GetAttendanceResult>(getDialogController()) {
                @Override
                public void onServerFail(BaseResult baseResult) {
                    stopRefresh();
                    toast(baseResult.des);
                }

                @Override
                public void onSuccess(GetAttendanceResult getAttendanceResult) {
                    stopRefresh();
                    // Both branches handle success the same way: the title bar takes the server's
                    // area title, replacing the fixed title set in onViewCreated.
                    setTitleStr(getAttendanceResult.Area.Title);
                    data.clear();
                    data.addAll(getAttendanceResult.Area.WbPersonList);
                    adapter.notifyDataSetChanged();
                }
            }));
        } else {
            // Sends both the month and projectId.
            addToList(WorkApi.GetAttendance2(date, projectId).subscribeWith(new MyDisposableSubscriber<GetAttendanceResult>(getDialogController()) {
                @Override
                public void onServerFail(BaseResult baseResult) {
                    stopRefresh();
                    toast(baseResult.des);
                }

                @Override
                public void onSuccess(GetAttendanceResult getAttendanceResult) {
                    stopRefresh();
                    setTitleStr(getAttendanceResult.Area.Title);
                    data.clear();
                    data.addAll(getAttendanceResult.Area.WbPersonList);
                    adapter.notifyDataSetChanged();
                }
            }));
        }
    }

    private void loadMore() {
    }


    /**
     * Renders the total followed by a colored, parenthesized abnormal count. For example, allCount
     * 12 and warnCount 3 give "12台" followed by "(3台异常)" in the color set in the font tag.
     */
    private void setSWarnText(TextView tvWarn, int allCount, int warnCount) {
        tvWarn.setText(Html.fromHtml(allCount + "台 <font color=#FF7B88>(" + warnCount + "台异常)</font>"));
    }


    /**
     * Holds the four row views found once per inflated row, so binding only sets text and
     * listeners.
     */
    private class VH extends RecyclerView.ViewHolder {
        private LinearLayout llContainer;
        private TextView tvLeader;
        private TextView tvProjectName;
        private TextView tvWarn;

        public VH(View itemView) {
            super(itemView);
            llContainer = (LinearLayout) itemView.findViewById(R.id.ll_container);
            tvLeader = (TextView) itemView.findViewById(R.id.tv_leader);
            tvProjectName = (TextView) itemView.findViewById(R.id.tv_project_name);
            tvWarn = (TextView) itemView.findViewById(R.id.tv_warn);
        }
    }

    private class MyAdapter extends RecyclerView.Adapter<VH> {


        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_attendance_state, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, final int position) {
            // Reads the item at the holder's current adapter position rather than the bound
            // position argument.
            final GetAttendanceResult.GetAttendanceItem item = data.get(holder.getAdapterPosition());
            holder.tvLeader.setText(item.UserName);
            holder.tvProjectName.setText(item.YzName);
            setSWarnText(holder.tvWarn, item.LiftIncharge, item.LiftAbnormal);
            holder.llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // date is read from the fragment field when the row is tapped, so the detail
                    // screen gets the month most recently chosen in the picker.
                    start(MaintanceStateOfProjectFragment.newInstance(item.YzGuid, item.UserID, date));
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }



    /**
     * Builds the year-month picker. The preselected month comes from tvTime's text when present,
     * and otherwise from the current time.
     */
    private void initTimerPicker() {
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        String startString = tvTime.getText().toString().trim();
        if (!TextUtils.isEmpty(startString)) {
            Date date = DateUtil.getDate3(startString);
            selectedDate.setTime(date);
        }

        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        Calendar nowD = Calendar.getInstance();
        // Allowed range runs from the same day one year ago to today. For example, on day 15 of
        // month 6 of year Y, any month from month 6 of Y-1 through month 6 of Y can be chosen.
        startDate.set(nowD.get(Calendar.YEAR) - 1, nowD.get(Calendar.MONTH), nowD.get(Calendar.DATE));
        endDate.set(nowD.get(Calendar.YEAR) , nowD.get(Calendar.MONTH), nowD.get(Calendar.DATE));

//时间选择器
        pickerView = new TimePickerView.Builder(getHostActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                TextView et = (TextView) v;
                et.setText(DateUtil.getYMString(date));
                // Stores the choice in the getStringYM form that refresh sends. The date is
                // non-empty from here on, so refresh takes its projectId branch.
                AttendanceOfProjectFragment.this.date = DateUtil.getStringYM(date);
                refresh();
            }
        })
                .setType(TimePickerView.Type.YEAR_MONTH)
                .setLabel("年", "月", "", "", "", "")
                .setDividerColor(Color.DKGRAY)
                .setContentSize(20)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)//起始终止年月日设定
                .build();


    }
}

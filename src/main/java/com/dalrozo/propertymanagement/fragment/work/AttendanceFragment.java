/*
 * Shows a month's maintenance attendance as a list of people and projects, with a month picker and
 * pull-to-refresh. On view creation the current month is stored in date and shown in tvTime, the
 * picker is built from that text, and refresh loads the data. refresh requests attendance for the
 * date field, and showData fills the title, three labels and the shared data list behind
 * MyAdapter. Choosing a month in the picker rewrites tvTime and date and then reloads. Tapping a
 * row opens AttendanceOfProjectFragment with the row's project id and the current month.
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
import com.dalrozo.propertymanagement.view.common.EmptyRecycleView;
import com.dalrozo.propertymanagement.view.swipetoload.OnLoadMoreListener;
import com.dalrozo.propertymanagement.view.swipetoload.OnRefreshListener;
import com.dalrozo.propertymanagement.view.swipetoload.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AttendanceFragment extends BaseFragment {
    private static final String DATE = "DATE";
    private static final String YZGUID = "YzGuid";
    private static final String RESULT = "RESULT";


    /**
     * Backing list for MyAdapter; showData replaces its contents wholesale instead of appending.
     */
    private List<GetAttendanceResult.GetAttendanceItem> data = new ArrayList<>();
    /**
     * Month string from DateUtil.getStringYM; it is sent to the server and passed on to the
     * project screen.
     */
    private String date;//更新的时间


    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivRight;
    private TextView tvTime;
    private TextView tvLable1;
    private TextView tvLable2;
    private TextView tvLable3;
    private SwipeToLoadLayout swipeToLoadLayout;
    private EmptyRecycleView swipeTarget;
    private MyAdapter adapter;

    public static AttendanceFragment newInstance() {

        Bundle args = new Bundle();
        AttendanceFragment fragment = new AttendanceFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Clears both indicators, and it runs on success and on failure so the spinner never stays on.
     */
    protected void stopRefresh() {
        swipeToLoadLayout.setRefreshing(false);
        swipeToLoadLayout.setLoadingMore(false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        ivRight = (ImageView) findViewById(R.id.iv_right);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvLable1 = (TextView) findViewById(R.id.tv_lable1);
        tvLable2 = (TextView) findViewById(R.id.tv_lable2);
        tvLable3 = (TextView) findViewById(R.id.tv_lable3);
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipeTarget = (EmptyRecycleView) findViewById(R.id.swipe_target);


        ivRight.setImageResource(R.drawable.calcander);
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes tvTime as the anchor view; onTimeSelect receives it back as v and writes
                // the chosen month into it.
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
        // Load-more is switched off, so only a pull-to-refresh or a month change triggers a fetch.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        swipeToLoadLayout.setRefreshEnabled(true);
        swipeTarget.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        adapter = new MyAdapter();
        swipeTarget.setAdapter(adapter);
        // date and tvTime must be set before initTimerPicker, which reads tvTime to choose the
        // picker's starting month.
        date = DateUtil.getStringYM(new Date());
        // Turns the month string back into a Date and then into the display format.
        tvTime.setText(DateUtil.getYMString(DateUtil.getDateyyyyMM(date)));
        initTimerPicker();
        // Initial load for the current month.
        refresh();
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_attendance;
    }


    private void refresh() {
        // Reads the date field when called, so a reload after a picker selection uses the newly
        // chosen month.
        addToList(WorkApi.GetAttendance1(date).subscribeWith(new MyDisposableSubscriber<GetAttendanceResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                stopRefresh();
                toast(baseResult.des);
            }

            @Override
            public void onSuccess(GetAttendanceResult result) {
                stopRefresh();
                showData(result);
            }
        }));
    }

    private void showData(GetAttendanceResult result) {
        // Expects a non-null Manager whose Lable holds at least three entries; with fewer, get
        // throws IndexOutOfBoundsException.
        setTitleStr(result.Manager.Title);
        tvLable1.setText(result.Manager.Lable.get(0));
        tvLable2.setText(result.Manager.Lable.get(1));
        tvLable3.setText(result.Manager.Lable.get(2));
        // Clearing before addAll keeps rows from an earlier month out of the list.
        data.clear();
        data.addAll(result.Manager.AttendanceList);
        adapter.notifyDataSetChanged();
    }


    private void loadMore() {
    }

    /**
     * Renders the total in plain text and the abnormal count in red HTML; for example, sum 5 and
     * warning 2 show "5台" followed by a colored "(2台异常)".
     */
    private void setSWarnText(TextView textView, int sum, int warning) {
        textView.setText(Html.fromHtml(sum + "台" + " <font color=#FF7B88>(" + warning + "台异常)</font>"));
    }


    /**
     * Built in initTimerPicker during onViewCreated, so it exists before the calendar icon can be
     * tapped.
     */
    private TimePickerView pickerView;

    private void initTimerPicker() {
        //时间选择器

        Calendar selectedDate = Calendar.getInstance();
        // Starts the picker at the month shown in tvTime; if the text is empty, the picker starts
        // at the current time.
        String startString = tvTime.getText().toString().trim();
        if (!TextUtils.isEmpty(startString)) {
            Date date = DateUtil.getDate3(startString);
            selectedDate.setTime(date);
        }

        Calendar instance = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        // The allowed range runs from the same day one year ago up to today, so only the last
        // twelve months or so can be picked.
        startDate.set(instance.get(Calendar.YEAR)-1, instance.get(Calendar.MONTH), instance.get(Calendar.DAY_OF_MONTH));
        Calendar endDate = Calendar.getInstance();
        endDate.set(instance.get(Calendar.YEAR), instance.get(Calendar.MONTH), instance.get(Calendar.DAY_OF_MONTH));

        // A year-month picker whose callback updates both the display and the query month, then
        // reloads.
        pickerView = new TimePickerView.Builder(getHostActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // v is the view passed to show(), which here is always tvTime.
                TextView et = (TextView) v;
                et.setText(DateUtil.getYMString(date));
                // Qualified with the outer class because the callback parameter date shadows the
                // field.
                AttendanceFragment.this.date = DateUtil.getStringYM(date);
                refresh();
            }
        }).setType(TimePickerView.Type.YEAR_MONTH)
                .setLabel("年", "月", "", "", "", "")
                .setDividerColor(Color.DKGRAY)
                .setContentSize(20)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .build();
    }

    private class MyAdapter extends RecyclerView.Adapter<AttendanceFragment.VH> {
        @Override
        public AttendanceFragment.VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AttendanceFragment.VH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_attendance_state, parent, false));
        }

        @Override
        public void onBindViewHolder(AttendanceFragment.VH holder, int position) {
            // Reads the item through the holder's adapter position rather than the position
            // parameter.
            final GetAttendanceResult.GetAttendanceItem item = data.get(holder.getAdapterPosition());
            holder.tvLeader.setText(item.UserName);
            holder.tvProjectName.setText(item.YzName);
            // LiftIncharge is shown as the total count and LiftAbnormal as the abnormal count.
            setSWarnText(holder.tvWarn, item.LiftIncharge, item.LiftAbnormal);
            holder.llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // date is read when the row is tapped, not when it is bound, so the project
                    // screen gets the month currently selected.
                    start(AttendanceOfProjectFragment.newInstance(item.YzGuid, date));
                }
            });


        }

        @Override
        public int getItemCount() {
            return data.size();
        }


    }

    /**
     * Holds the four row views looked up once per inflated row.
     */
    private class VH extends RecyclerView.ViewHolder {

        private TextView tvProjectName;
        private TextView tvWarn;
        private TextView tvLeader;
        private LinearLayout llContainer;


        public VH(View itemView) {
            super(itemView);
            llContainer = (LinearLayout) itemView.findViewById(R.id.ll_container);
            tvLeader = (TextView) itemView.findViewById(R.id.tv_leader);
            tvProjectName = (TextView) itemView.findViewById(R.id.tv_project_name);
            tvWarn = (TextView) itemView.findViewById(R.id.tv_warn);
        }
    }
}

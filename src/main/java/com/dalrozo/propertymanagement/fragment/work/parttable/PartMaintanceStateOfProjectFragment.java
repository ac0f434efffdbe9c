/*
 * Shows a paged list of lift maintenance states loaded from WorkApi. refresh starts again from
 * page 1. With no date it loads the current month through GetAttendance1 and takes the project
 * from the first row. Otherwise it queries GetAttendance3 with the stored date, project, member
 * and filter flag. loadMore asks for the next page and appends it. Both tell SwipeToLoadLayout
 * whether more pages exist. refresh posts the title as an event, while loadMore sets it directly.
 * Each row colours its remark by its overdue or abnormal state and opens a detail screen chosen by
 * that state.
 */
package com.dalrozo.propertymanagement.fragment.work.parttable;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.core.EventTag;
import com.dalrozo.propertymanagement.core.MyEvent;
import com.dalrozo.propertymanagement.fragment.maintencance.MaintenanceDetailBaseInfoFragment;
import com.dalrozo.propertymanagement.fragment.maintencance.MaintenanceDetailFragment;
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
import java.util.Date;
import java.util.List;

/**
 * 保养--项目状态
 */
public class PartMaintanceStateOfProjectFragment extends BaseFragment {
    private SwipeToLoadLayout swipeToLoadLayout;
    /**
     * Argument keys written by newInstance and read back in onViewCreated.
     */
    private static final String PROJECTID = "PROJECTID";
    private static final String MEMBERID = "MEMBERID";
    private static final String ISALL = "ISALL";
    private static final String DATE = "DATE";
    private String projectId;
    private String memberId;
    /**
     * When true, every request sends false as its last flag; when false, it sends true.
     */
    private boolean isAll = false;
    private EmptyRecycleView swipeTarget;
    private MyAdapter adapter;
    /**
     * The date string handed to the queries. If it is empty or null, refresh fills it from
     * DateUtil.getStringYM for today and uses the GetAttendance1 request instead.
     */
    private String date;

    public static PartMaintanceStateOfProjectFragment newInstance(String projectId, String memberId, boolean isAll, String date) {
        Bundle args = new Bundle();
        args.putString(PROJECTID,projectId);
        args.putString(MEMBERID,memberId);
        args.putBoolean(ISALL,isAll);
        args.putString(DATE,date);
        PartMaintanceStateOfProjectFragment fragment = new PartMaintanceStateOfProjectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only stores the value, which the next refresh uses. If it is set before the view is created,
     * onViewCreated overwrites it with the argument.
     */
    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setSwipeBackEnable(false);
        projectId = getArguments().getString(PROJECTID);
        memberId = getArguments().getString(MEMBERID);
        date = getArguments().getString(DATE);
        isAll = getArguments().getBoolean(ISALL);
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipeTarget = (EmptyRecycleView) findViewById(R.id.swipe_target);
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
        adapter = new MyAdapter();
        swipeTarget.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        swipeTarget.setAdapter(adapter);
        // The first load starts as soon as the view exists, after the adapter is attached so that
        // the results can be shown.
        refresh();
    }

    /**
     * Clears both spinners, because either a pull refresh or a load more may be the call that just
     * finished.
     */
    protected void stopRefresh() {
        swipeToLoadLayout.setRefreshing(false);
        swipeToLoadLayout.setLoadingMore(false);
    }

    public void refresh(){
        pageNum = 1;
        if(TextUtils.isEmpty(date)){
            // Once date is filled here, later refresh and loadMore calls take the GetAttendance3
            // path for this month.
            date = DateUtil.getStringYM(new Date());
            addToList(WorkApi.GetAttendance1(date).subscribeWith(new MyDisposableSubscriber<GetAttendanceResult>(getDialogController()) {
                @Override
                public void onServerFail(BaseResult baseResult) {
                    stopRefresh();
                    toast(baseResult.des);
                }

                @Override
                public void onSuccess(GetAttendanceResult result) {
                    stopRefresh();
                    data.clear();
                    data.addAll(result.LiftList.MaintenanceList);
                    MyEvent event = new MyEvent(EventTag.MaintanceStateOfProjectFragmentSetTitle);
                    event.setObject(result.LiftList.Title);
                    postEvent(event);
                    adapter.notifyDataSetChanged();
                    if(data.size() > 0){
                        // The first row's YzGuid becomes projectId, which later GetAttendance3
                        // calls send. With no rows, projectId keeps its argument value.
                        projectId = data.get(0).YzGuid;
                    }
                    pageNum = 1;
                    swipeToLoadLayout.setLoadMoreEnabled(result.LiftList.HasMore);
                }
            }));
        }else{
            // Asks for page "1". The expression isAll ? false : true equals !isAll, which is what
            // loadMore sends.
            addToList(WorkApi.GetAttendance3(date,projectId,memberId,"1",isAll ? false : true).subscribeWith(new MyDisposableSubscriber<GetAttendanceResult>(getDialogController()) {
                @Override
                public void onServerFail(BaseResult baseResult) {
                    toast(baseResult.des);
                    stopRefresh();
                }

                @Override
                public void onSuccess(GetAttendanceResult result) {

                    stopRefresh();
                    data.clear();
                    data.addAll(result.LiftList.MaintenanceList);
                    MyEvent event = new MyEvent(EventTag.MaintanceStateOfProjectFragmentSetTitle);
                    event.setObject(result.LiftList.Title);
                    postEvent(event);
                    adapter.notifyDataSetChanged();
                    swipeToLoadLayout.setLoadMoreEnabled(result.LiftList.HasMore);
                    pageNum = 1;
                }
            }));
        }
    }

    /**
     * The last page loaded. It goes back to 1 on every refresh.
     */
    private int pageNum = 1;

    private void loadMore() {
        // The page number is built as a string. With pageNum 1, 1 + 1 + "" gives "2", because the
        // integer sum happens before the concatenation.
        addToList(WorkApi.GetAttendance3(date,projectId,memberId,pageNum + 1 + "",!isAll).subscribeWith(new MyDisposableSubscriber<GetAttendanceResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                toast(baseResult.des);
                stopRefresh();
            }

            @Override
            public void onSuccess(GetAttendanceResult result) {
                stopRefresh();
                // Appends to the list without clearing it, unlike refresh.
                data.addAll(result.LiftList.MaintenanceList);
                setTitleStr(result.LiftList.Title);
                adapter.notifyDataSetChanged();
                swipeToLoadLayout.setLoadMoreEnabled(result.LiftList.HasMore);
                // Advanced only on success, so a failed page is asked for again on the next load
                // more.
                pageNum++ ;
            }
        }));
    }

    /**
     * The adapter's backing list. refresh replaces its contents and loadMore appends to it.
     */
    private List<GetAttendanceResult.GetAttendanceItem> data = new ArrayList<>();
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_maintance_state_of_project_part;
    }

    private class VH extends RecyclerView.ViewHolder{

        private LinearLayout llContainer;
        private TextView tvLiftAddress;
        private TextView tvState;

        public VH(View itemView) {
            super(itemView);
            llContainer = (LinearLayout) itemView.findViewById(R.id.ll_container);
            tvLiftAddress = (TextView) itemView.findViewById(R.id.tv_lift_address);
            tvState = (TextView) itemView.findViewById(R.id.tv_state);
        }
    }

    private class MyAdapter extends RecyclerView.Adapter<VH> {

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_maintance_state,parent,false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            final GetAttendanceResult.GetAttendanceItem item = data.get(holder.getAdapterPosition());
            holder.tvLiftAddress.setText(item.Address);
            // Builds the status text followed by the remark inside a font tag. The colour is
            // #FF7B88 when overdue, which wins over abnormal, #FFC682 when abnormal, and #72E6C8
            // otherwise. Html.fromHtml then turns the string into styled text.
            StringBuilder builder = new StringBuilder(item.WbStatus);
            String color = "#72E6C8";
            if(item.Overdue == 1){
                color = "#FF7B88";
            }else if(item.Abnormal == 1){
                color = "#FFC682";
            }
            builder.append("<font color = '" + color + "'>" + item.Remark + "</font>");
            holder.tvState.setText(Html.fromHtml(builder.toString()));
            // Overdue rows open the base info screen by LiftID. Every other row opens the
            // maintenance detail by WbGuid.
            holder.llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(item.Overdue == 1){
                        startFragmentAcitivty(MaintenanceDetailBaseInfoFragment.newInstance(item.LiftID));
                    }else{
                        startFragmentAcitivty(MaintenanceDetailFragment.newInstance(item.WbGuid));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }
}

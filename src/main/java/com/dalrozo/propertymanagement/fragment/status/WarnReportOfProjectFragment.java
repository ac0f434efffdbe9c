/*
 * Shows one project's per-lift warning summaries in a pull-to-refresh list. onViewCreated reads
 * the project id from the arguments, wires the list and calls refresh. refresh fetches the list
 * with LiftStatusApi.GetLiftHealthyList and refills the shared data list in place, which MyAdapter
 * reads directly. Each row shows the address and two day counts. Tapping a row opens
 * WarnDetailOfLiftFragment for that row's LiftID. Load-more is disabled, so pull-to-refresh is the
 * only way to reload.
 */
package com.dalrozo.propertymanagement.fragment.status;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.network.LiftStatusApi;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.liftstatus.GetLiftHealthySumResult;
import com.dalrozo.propertymanagement.view.common.EmptyRecycleView;
import com.dalrozo.propertymanagement.view.swipetoload.OnLoadMoreListener;
import com.dalrozo.propertymanagement.view.swipetoload.OnRefreshListener;
import com.dalrozo.propertymanagement.view.swipetoload.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

//预警报告  所有项目列表
public class WarnReportOfProjectFragment extends BaseFragment{
    /**
     * Bundle keys that newInstance writes and onViewCreated reads back; the two sides must use the
     * same constants.
     */
    private static final String PROJECTID = "PROJECTID";
    private static final String TITLE = "TITLE";
    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivRight;
    private SwipeToLoadLayout swipeToLoadLayout;
    private EmptyRecycleView swipeTarget;
    private MyAdapter adapter;
    private String projectId;
    private String title;
    /**
     * The one list instance shared by refresh and MyAdapter; refresh clears and refills it rather
     * than replacing it, so the adapter always reads current contents.
     */
    private List<GetLiftHealthySumResult.GetLiftHealthySumResultItem> data = new ArrayList<>();

    /**
     * Values travel in the arguments bundle rather than fields, so they survive the fragment being
     * recreated by the framework.
     */
    public static WarnReportOfProjectFragment newInstance(String projectId,String title) {
        Bundle args = new Bundle();
        args.putString(PROJECTID,projectId);
        args.putString(TITLE,title);
        WarnReportOfProjectFragment fragment = new WarnReportOfProjectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_warn_report_of_project;
    }

    /**
     * Clears both the refresh and the load-more indicators; it runs on success and on server
     * failure so the spinner never stays up after either.
     */
    protected void stopRefresh() {
        swipeToLoadLayout.setRefreshing(false);
        swipeToLoadLayout.setLoadingMore(false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        projectId = getArguments().getString(PROJECTID);
        title = getArguments().getString(TITLE);
        ivLeft = findViewById(R.id.iv_left);
        tvTitle = findViewById(R.id.tv_title);
        tvRight = findViewById(R.id.tv_right);
        ivRight = findViewById(R.id.iv_right);
        swipeToLoadLayout = findViewById(R.id.swipeToLoadLayout);
        swipeTarget = findViewById(R.id.swipe_target);
        setTitleStr("电梯健康");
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
        // With load-more off, the load-more listener above is never triggered.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        swipeTarget.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        adapter = new MyAdapter();
        swipeTarget.setAdapter(adapter);
        // Runs after the adapter is set, because onSuccess calls adapter.notifyDataSetChanged.
        refresh();
    }

    private void refresh() {
        // The subscription returned by subscribeWith is handed to addToList.
        addToList(LiftStatusApi.GetLiftHealthyList(projectId)
                .subscribeWith(new MyDisposableSubscriber<GetLiftHealthySumResult>(getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        toast(baseResult.des);
                        stopRefresh();
                    }

                    @Override
                    public void onSuccess(GetLiftHealthySumResult getLiftHealthySumResult) {
                        stopRefresh();
                        // Clearing first makes a refresh replace the rows instead of appending
                        // duplicates; checkEmpty then gets the refilled list together with the
                        // recycler.
                        data.clear();
                        data.addAll(getLiftHealthySumResult.list);
                        checkEmpty(data,swipeTarget);
                        adapter.notifyDataSetChanged();
                    }
                })
        );
    }
    /**
     * Empty; it is reached only through the load-more listener, which onViewCreated disables.
     */
    private void loadMore(){}

    private class MyAdapter extends RecyclerView.Adapter<VH>{

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_warn_report_of_project, parent,false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // The item is captured as final so the click listener opens the lift that was bound to
            // this holder.
            final GetLiftHealthySumResult.GetLiftHealthySumResultItem item = data.get(holder.getAdapterPosition());
            holder.tvProjectName.setText(item.Address);
            setSWarnText(holder.tvSWarn,item.SCount);
            setEWarnText(holder.tvEWarn,item.ECount);
            holder.llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail title is the address plus a fixed suffix, e.g. address "A座" gives
                    // "A座预警信息".
                    start(WarnDetailOfLiftFragment.newInstance(item.LiftID, item.Address + "预警信息"));
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    private class VH extends RecyclerView.ViewHolder{
        private LinearLayout llContainer;
        private TextView tvProjectName;
        private TextView tvSWarn;
        private TextView tvEWarn;
        public VH(View itemView) {
            super(itemView);
            llContainer = itemView.findViewById(R.id.ll_container);
            tvProjectName = itemView.findViewById(R.id.tv_project_name);
            tvSWarn = itemView.findViewById(R.id.tv_s_warn);
            tvEWarn = itemView.findViewById(R.id.tv_e_warn);
        }
    }
    /**
     * Zero shows "无"; any other value shows the count in #FF7B88 followed by " 天", so 3 renders as
     * "3 天" with the 3 colored. Negative values also take the colored branch.
     */
    private void setSWarnText(TextView textView,int day){
        if (day == 0){
            textView.setText("无");
        }else{
            textView.setText(Html.fromHtml("<font color=#FF7B88>" + day + "</font> 天"));
        }

    }
    /**
     * Same rule as setSWarnText but for ECount and in #FFC682, e.g. 5 renders as "5 天" with the 5
     * colored.
     */
    private void setEWarnText(TextView textView,int day){
        if (day == 0){
            textView.setText("无");
        }else{
            textView.setText(Html.fromHtml("<font color=#FFC682>" + day + "</font> 天"));
        }
    }
}

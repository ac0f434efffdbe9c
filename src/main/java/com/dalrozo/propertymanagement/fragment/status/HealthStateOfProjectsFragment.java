/*
 * Lists every project with its counts of two kinds of lift warnings and lets the user open a
 * per-project warning report. onViewCreated wires the pull-to-refresh layout and a RecyclerView
 * backed by the inner adapter, then triggers the first refresh. refresh fetches the summary from
 * LiftStatusApi and replaces the contents of the shared data list. The adapter reads rows and the
 * item count from that same list. Tapping a row starts WarnReportOfProjectFragment for that
 * project.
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

public class HealthStateOfProjectsFragment extends BaseFragment {

    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivRight;
    private SwipeToLoadLayout swipeToLoadLayout;
    private EmptyRecycleView swipeTarget;

    /**
     * The one list the adapter reads. It is never reassigned, and only refresh's success callback
     * changes its contents.
     */
    private List<GetLiftHealthySumResult.GetLiftHealthySumResultItem> data = new ArrayList<>();
    private MyAdapter adapter;

    public static HealthStateOfProjectsFragment newInstance() {
        Bundle args = new Bundle();
        HealthStateOfProjectsFragment fragment = new HealthStateOfProjectsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_health_state_of_project;
    }

    /**
     * Clears both the refresh and the load-more indicators, so whichever gesture started the
     * request stops spinning. It is called on both success and server failure.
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
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipeTarget = (EmptyRecycleView) findViewById(R.id.swipe_target);

        setTitleStr("电梯健康");

        setPopOrFinish();

        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // Only the pull-to-refresh gesture loads data here, because refresh brings the whole list
        // in one request with no paging.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        swipeTarget.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        adapter = new MyAdapter();
        swipeTarget.setAdapter(adapter);

        // The first load runs after the adapter is attached, so the success callback's
        // notifyDataSetChanged reaches a bound RecyclerView.
        refresh();
    }

    private void refresh() {
        addToList(LiftStatusApi.GetLiftHealthySum().subscribeWith(new MyDisposableSubscriber<GetLiftHealthySumResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                toast(baseResult.des);
                stopRefresh();
            }

            @Override
            public void onSuccess(GetLiftHealthySumResult getLiftHealthySumResult) {
                stopRefresh();
                // The list is cleared before refilling, so repeated refreshes replace rows instead
                // of appending duplicates. The instance itself stays the same, which the adapter
                // depends on.
                data.clear();
                data.addAll(getLiftHealthySumResult.list);
                checkEmpty(data, swipeTarget);
                // A full notify is used because the whole list may have changed, with no per-row
                // diff computed.
                adapter.notifyDataSetChanged();
            }
        }));
    }


    private void loadMore() {

    }

    /**
     * A count of zero shows a plain placeholder word. Otherwise the number is wrapped in a font
     * tag and rendered by Html.fromHtml, so 3 becomes a colored "3" followed by the unit suffix.
     */
    private void setSWarnText(TextView tv, int count){
        if(count==0){
            tv.setText("无");
        }else {
            tv.setText(Html.fromHtml("<font color=#FF7B88>" + count + "</font> 台"));
        }
    }

    /**
     * Same rule as setSWarnText, but with a different color, and it is fed ECount instead of
     * SCount.
     */
    private void setEWarnText(TextView tv, int count){
        if(count==0){
            tv.setText("无");
        }else {
            tv.setText(Html.fromHtml("<font color=#FFC682>" + count + "</font> 台"));
        }
    }

    /**
     * Caches one row's views so binding does not repeat the findViewById lookups.
     */
    private class VH extends RecyclerView.ViewHolder {
        private LinearLayout llContainer;
        private TextView tvProjectName;
        private TextView tvLeader;
        private TextView tvSWarn;
        private TextView tvEWarn;


        public VH(View itemView) {
            super(itemView);
            llContainer = (LinearLayout) itemView.findViewById(R.id.ll_container);
            tvProjectName = (TextView) itemView.findViewById(R.id.tv_project_name);
            tvLeader = (TextView) itemView.findViewById(R.id.tv_leader);
            tvSWarn = (TextView) itemView.findViewById(R.id.tv_s_warn);
            tvEWarn = (TextView) itemView.findViewById(R.id.tv_e_warn);
        }
    }

    private class MyAdapter extends RecyclerView.Adapter<VH> {

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_health_state, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // The item is final so the click listener below can capture this row's data.
            final GetLiftHealthySumResult.GetLiftHealthySumResultItem item = data.get(holder.getAdapterPosition());
            holder.tvProjectName.setText(item.YzName);
            holder.tvLeader.setText(item.PersonName);
            setSWarnText(holder.tvSWarn, item.SCount);
            setEWarnText(holder.tvEWarn, item.ECount);

            // The listener is set again on every bind because holders are recycled. Without this,
            // a reused row would open the previous project's report.
            holder.llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The report title combines the project and person, for example YzName "A" and
                    // PersonName "B" give "A(B)". The guid identifies the project.
                    start(WarnReportOfProjectFragment.newInstance(item.YzGuid, item.YzName + "(" + item.PersonName + ")"));
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count mirrors the shared list, so the list shows no rows until the first
            // successful refresh.
            return data.size();
        }
    }
}

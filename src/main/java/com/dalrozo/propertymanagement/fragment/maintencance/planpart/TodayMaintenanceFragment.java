/*
 * Shows today's maintenance lifts for one project in a three-column grid, as returned by
 * MaintenanceApi.GetTodayWbRecord. Each item carries an overdue mark and a done or pending label.
 * The project id comes from the arguments, or from the user's default project when that argument
 * is empty. A MaintanceRecordChangeProject event replaces the id and reloads every time. Each
 * success refills the shared OverdueList, which DayOverAdapter reads by position. A tap opens
 * MaintenanceDetailFragment when the lift has a WbGuid and shows a toast otherwise.
 */
package com.dalrozo.propertymanagement.fragment.maintencance.planpart;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.core.MyEvent;
import com.dalrozo.propertymanagement.fragment.RecycleFragment;
import com.dalrozo.propertymanagement.fragment.maintencance.MaintenanceDetailFragment;
import com.dalrozo.propertymanagement.model.UserModelItf;
import com.dalrozo.propertymanagement.network.MaintenanceApi;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.maintenance.GetWbInfoByDayResult;
import com.dalrozo.propertymanagement.network.result.maintenance.LiftBaseInfo;
import com.dalrozo.propertymanagement.network.result.project.ProjectInfo;
import com.dalrozo.propertymanagement.view.SpaceItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class TodayMaintenanceFragment extends RecycleFragment {
    private static final String YZGUID = "YzGuid";
    /**
     * Set in onCreate and rewritten by project-change events; each onRefresh reads its current
     * value when it builds the request.
     */
    private volatile String YzGuid;
    /**
     * Despite the name, this holds every lift in the response; overdue lifts are only flagged
     * during binding through IsOverdue.
     */
    public List<LiftBaseInfo> OverdueList = new ArrayList<>();//维保项目的逾期列表
    /**
     * Created on the first successful load and reused after that.
     */
    DayOverAdapter adapter;

    public static TodayMaintenanceFragment newInstance(String YzGuid) {
        Bundle args = new Bundle();
        args.putString(YZGUID,YzGuid);
        TodayMaintenanceFragment fragment = new TodayMaintenanceFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.YzGuid = getArguments().getString(YZGUID);
        if (TextUtils.isEmpty(this.YzGuid)) {
            // An empty or null argument falls back to the user's default project, so a request
            // always carries a project id from one of the two sources.
            this.YzGuid = UserModelItf.getInstance().getDefaultProjectInfo().getYzGuid();
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setSwipeBackEnable(false);
        swipeToLoadLayout.setBackgroundColor(getResources().getColor(R.color.gray_f3f3f3));
        setpad();
        swipeTarget.addItemDecoration(new SpaceItemDecoration(12));
        swipeToLoadLayout.setLoadMoreEnabled(false);
        // The first load starts here, after swipeTarget exists, because the response handlers
        // write to it.
        onRefresh();
    }

    @Override
    public void onMainThreadEvent(MyEvent noEvent) {
        switch (noEvent.getTag()) {
            case MaintanceRecordChangeProject:
                ProjectInfo info = (ProjectInfo) noEvent.getObject();
                // Unlike the day-plan screen, this reloads even when the new id equals the current
                // one.
                YzGuid = info.getYzGuid();
                onRefresh();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The request takes only the user id and the project id; no day is passed from this side.
        addToList(MaintenanceApi.GetTodayWbRecord(UserModelItf.getInstance().getUserId(), YzGuid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new MyDisposableSubscriber<GetWbInfoByDayResult>(getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        stopRefresh();
                        swipeTarget.showError();
                    }

                    @Override
                    public void onSuccess(GetWbInfoByDayResult getWbPlanByDayResult) {
                        stopRefresh();
                        swipeTarget.setLayoutManager(new GridLayoutManager(getHostActivity(), 3));
                        OverdueList.clear();
                        // Both the result and its list are null-checked, and either being null
                        // leaves an empty list that checkEmpty then sees.
                        if (getWbPlanByDayResult != null && getWbPlanByDayResult.WbPlanList != null) {
                            // Items are copied one by one into the existing list instance, so the
                            // adapter's reference stays valid.
                            for (LiftBaseInfo liftBaseInfo : getWbPlanByDayResult.WbPlanList) {
                                OverdueList.add(liftBaseInfo);
                            }
                        }
                        // The first success attaches a new adapter; later successes notify the
                        // existing one about the refilled list.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter = new DayOverAdapter();
                            swipeTarget.setAdapter(adapter);
                        }
                        checkEmpty(OverdueList, swipeTarget);
                    }
                }));
    }

    @Override
    public void onLoadMore() {

    }


    class DayOverAdapter extends android.support.v7.widget.RecyclerView.Adapter<DayOverVH> {

        @Override
        public DayOverVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DayOverVH(LayoutInflater.from(getHostActivity())
                    .inflate(R.layout.adapter_day_over, parent, false));
        }

        @Override
        public void onBindViewHolder(DayOverVH holder, int position) {
            final LiftBaseInfo info = OverdueList.get(position);
            holder.tvLiftAddress.setText(info.Address + info.InternalNum + "号梯");
            // INVISIBLE rather than GONE keeps the mark's space, so labels line up whether or not
            // a lift is overdue.
            holder.tvOverMark.setVisibility(info.IsOverdue ? View.VISIBLE : View.INVISIBLE);
            // The overdue colour is applied again on each bind, in addition to the holder
            // constructor.
            holder.tvOverMark.setTextColor(getResources().getColor(R.color.text_over));

            // IsDone picks the status text: true shows the completed label, false shows the
            // pending-maintenance label.
            if (info.IsDone){
                holder.tv_tips.setText("已完成");
            }else {
                holder.tv_tips.setText("待保养");
            }

            holder.rlContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A lift with no WbGuid has no record to open, so the user gets a toast
                    // instead of an empty detail screen.
                    if (!TextUtils.isEmpty(info.WbGuid)) {
                        FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(),
                                MaintenanceDetailFragment.newInstance(info.WbGuid));
                    } else {
                        toast("该梯没有历史维保记录!");
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the shared list, so it matches whatever the last successful response put
            // there.
            return OverdueList.size();
        }
    }

    class DayOverVH extends RecyclerView.ViewHolder {

        RelativeLayout rlContainer;
        TextView tvLiftAddress;
        TextView tvOverMark;
        TextView tvTime;
        TextView tv_tips;

        public DayOverVH(View view) {
            super(view);
            rlContainer = (RelativeLayout) view.findViewById(R.id.rl_container);
            tvLiftAddress = (TextView) view.findViewById(R.id.tv_lift_address);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            tv_tips = (TextView) view.findViewById(R.id.tv_tips);
            tvOverMark = (TextView) view.findViewById(R.id.tv_over_mark);
            // The overdue colour is set once when the holder is created; binding only changes the
            // mark's visibility and sets the colour again.
            tvOverMark.setTextColor(getHostActivity().getResources().getColor(R.color.text_over));
        }
    }
}

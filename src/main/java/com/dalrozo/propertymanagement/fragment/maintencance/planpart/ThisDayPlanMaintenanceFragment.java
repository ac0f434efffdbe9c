/*
 * Shows, in a three-column grid, the lifts planned for maintenance on one day for one project, as
 * returned by MaintenanceApi.GetWbInfoByDay. onCreate reads the day and project id from the
 * arguments, falling back to today's date and the user-model project id; onViewCreated sets up the
 * list and makes the first onRefresh call. Each successful response clears and refills the shared
 * WbPlanList, which the inner adapter reads by position. Tapping an item opens
 * MaintenanceDetailFragment for that lift's WbGuid. A MaintancePlanOfThisDayChangeProject event
 * switches the project and reloads only when the id actually differs.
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
import com.dalrozo.propertymanagement.util.common.DateUtil;
import com.dalrozo.propertymanagement.view.SpaceItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ThisDayPlanMaintenanceFragment extends RecycleFragment {
    private static final String YZGUID = "YzGuid";
    private static final String DAYSTRING = "dayString";
    private String dayString;
    /**
     * Starts as the user-model project id; onCreate replaces it with a non-empty argument, and
     * project-change events replace it later.
     */
    private String YzGuid = UserModelItf.getInstance().getYzGuid();
    /**
     * One list instance for the fragment's lifetime: it is cleared and refilled in place, so the
     * adapter, which reads it directly, always sees the latest response.
     */
    private List<LiftBaseInfo> WbPlanList = new ArrayList<>();
    private DayPlanAdapter adapter;//维保项目的维保计划

    /**
     * Both values go into the arguments Bundle rather than fields, so they survive the framework
     * recreating the fragment; null or empty values are resolved in onCreate.
     */
    public static ThisDayPlanMaintenanceFragment newInstance(String dayString, String YzGuid) {
        Bundle args = new Bundle();
        args.putString(DAYSTRING,dayString);
        args.putString(YZGUID,YzGuid);
        ThisDayPlanMaintenanceFragment fragment = new ThisDayPlanMaintenanceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced without a check, so the fragment must be built through
        // newInstance.
        dayString=getArguments().getString(DAYSTRING);
        // A null or empty day falls back to today's date formatted by DateUtil.getStringYMD, so a
        // request is never sent without a day.
        if (TextUtils.isEmpty(this.dayString)) {
            this.dayString = DateUtil.getStringYMD(new Date());
        }
        String temp = getArguments().getString(YZGUID);
        // A null or empty argument leaves the user-model default from the field initializer in
        // place.
        if (!TextUtils.isEmpty(temp))
            YzGuid = temp;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setSwipeBackEnable(false);
        swipeToLoadLayout.setBackgroundColor(getResources().getColor(R.color.gray_f3f3f3));
        swipeTarget.addItemDecoration(new SpaceItemDecoration(12));
        // Paging is off because the whole day is fetched in one request and onLoadMore does
        // nothing.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        setpad();
        // The first load runs here rather than in onCreate because the response handlers write to
        // swipeTarget, which exists only once the view is created.
        onRefresh();
    }

    @Override
    public void onMainThreadEvent(MyEvent noEvent) {
        switch (noEvent.getTag()) {
            case MaintancePlanOfThisDayChangeProject:
                ProjectInfo info = (ProjectInfo) noEvent.getObject();
                // Reloads only on a real change of project id; an event carrying the same id
                // causes no new request. The cast requires the event object to be a ProjectInfo.
                if (!TextUtils.equals(YzGuid, info.getYzGuid())) {
                    YzGuid = info.getYzGuid();
                    onRefresh();
                }
                break;
        }
    }


    @Override
    public void onRefresh() {
        // The query uses the current user id, the current YzGuid and the fixed dayString; results
        // are observed on the main thread because both handlers touch views.
        addToList(MaintenanceApi.GetWbInfoByDay(UserModelItf.getInstance().getUserId(), YzGuid, dayString)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new MyDisposableSubscriber<GetWbInfoByDayResult>(getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        // The refresh indicator is stopped on both the failure and the success
                        // path, so it never stays spinning after a reply.
                        stopRefresh();
                        swipeTarget.showError();
                    }

                    @Override
                    public void onSuccess(GetWbInfoByDayResult getWbPlanByDayResult) {
                        stopRefresh();
                        // The three-column layout manager is set on every success, not once in
                        // onViewCreated.
                        swipeTarget.setLayoutManager(new GridLayoutManager(getHostActivity(), 3));
                        WbPlanList.clear();
                        // The result itself is not null-checked here; a null WbPlanList is shown
                        // as an empty day.
                        if (getWbPlanByDayResult.WbPlanList != null) {
                            WbPlanList.addAll(getWbPlanByDayResult.WbPlanList);
                        }

                        // The first success creates and attaches the adapter; later successes only
                        // notify it, because the same WbPlanList was refilled.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter = new DayPlanAdapter();
                            swipeTarget.setAdapter(adapter);
                        }
                        checkEmpty(WbPlanList, swipeTarget);
                    }
                }));
    }

    @Override
    public void onLoadMore() {
    }

    class DayPlanAdapter extends RecyclerView.Adapter<DayPlanVH> {

        @Override
        public DayPlanVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DayPlanVH(LayoutInflater.from(getHostActivity())
                    .inflate(R.layout.adapter_day_over, parent, false));
        }

        @Override
        public void onBindViewHolder(DayPlanVH holder, int position) {
            final LiftBaseInfo info = WbPlanList.get(position);
            // The label is the address, then the internal number, then a fixed lift suffix; for
            // example Address "Block A " with InternalNum 3 gives "Block A 3号梯".
            holder.tvLiftAddress.setText(info.Address + info.InternalNum + "号梯");
            // info is final so each click opens the lift bound at that position, even if the
            // holder is later rebound.
            holder.rlContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), MaintenanceDetailFragment.newInstance(info.WbGuid));
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count comes from the same shared list, so notifyDataSetChanged after a refill
            // reports the new size.
            return WbPlanList.size();
        }
    }

    class DayPlanVH extends RecyclerView.ViewHolder {

        RelativeLayout rlContainer;
        TextView tvLiftAddress;
        TextView tvTime;
        TextView tv_tips;

        public DayPlanVH(View view) {
            super(view);
            rlContainer = (RelativeLayout) view.findViewById(R.id.rl_container);
            tvLiftAddress = (TextView) view.findViewById(R.id.tv_lift_address);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            tv_tips = (TextView) view.findViewById(R.id.tv_tips);
            // The tips text is made INVISIBLE rather than GONE, so it still takes its space in the
            // shared adapter_day_over layout.
            tv_tips.setVisibility(View.INVISIBLE);
        }
    }
}

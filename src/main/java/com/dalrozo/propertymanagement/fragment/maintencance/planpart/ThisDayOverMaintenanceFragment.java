/*
 * Shows the overdue maintenance jobs of one day for one project as a three-column grid of cards,
 * each labelled with its overdue day count, and tapping a card opens the job's detail in a new
 * activity. newInstance stores the day and the project id as arguments. onCreate restores them and
 * uses today's date and the default project's YzGuid when they are empty. onViewCreated styles the
 * list and calls onRefresh, which fetches the day's data and keeps only its OverdueList, the list
 * the adapter binds from. A project-change event swaps YzGuid and reloads.
 */
package com.dalrozo.propertymanagement.fragment.maintencance.planpart;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class ThisDayOverMaintenanceFragment extends RecycleFragment {
    private static final String DAYSTRING = "dayString";
    private static final String YZGUID = "YzGuid";
    private String dayString;
    /**
     * Defaults to the id of the user's default project, read when the fragment is constructed. A
     * non-empty argument or a project-change event replaces it.
     */
    private String YzGuid = UserModelItf.getInstance().getDefaultProjectInfo().getYzGuid();

    /**
     * Null or empty values are allowed, because onCreate supplies defaults.
     */
    public static ThisDayOverMaintenanceFragment newInstance(String dayString, String YzGuid) {
        Bundle args = new Bundle();
        args.putString(DAYSTRING, dayString);
        args.putString(YZGUID, YzGuid);
        ThisDayOverMaintenanceFragment fragment = new ThisDayOverMaintenanceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments bundle that newInstance sets.
        dayString = getArguments().getString(DAYSTRING);
        if (TextUtils.isEmpty(dayString)) {
            // A missing or empty day becomes today's date, formatted by DateUtil.getStringYMD.
            dayString = DateUtil.getStringYMD(new Date());
        }
        String temp = getArguments().getString(YZGUID);
        if (!TextUtils.isEmpty(temp)) {
            YzGuid = temp;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setSwipeBackEnable(false);
        swipeToLoadLayout.setBackgroundColor(getResources().getColor(R.color.gray_f3f3f3));
        swipeTarget.addItemDecoration(new SpaceItemDecoration(12));
        // The whole day comes back in a single request, so load-more is turned off and onLoadMore
        // does nothing.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        setpad();
        // Starts the first load right after the views are ready.
        onRefresh();
    }

    @Override
    public void onMainThreadEvent(MyEvent noEvent) {
        switch (noEvent.getTag()) {
            case MaintancePlanOfThisDayChangeProject:
                ProjectInfo info = (ProjectInfo) noEvent.getObject();
                // Fetches again only for a different project. If the current id is "a", an event
                // with "a" is ignored, and "b" triggers a reload with "b".
                if (!YzGuid.equals(info.getYzGuid())) {
                    YzGuid = info.getYzGuid();
                    onRefresh();
                }
                break;
        }
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onRefresh() {
        // Observed on the main thread because the callbacks update views. The subscription is
        // passed to addToList.
        addToList(
                MaintenanceApi.GetWbInfoByDay(UserModelItf.getInstance().getUserId(), YzGuid, dayString)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new MyDisposableSubscriber<GetWbInfoByDayResult>(getDialogController()) {
                            @Override
                            public void onServerFail(BaseResult baseResult) {
                                // The refresh indicator is stopped on the failure path too.
                                stopRefresh();
                                swipeTarget.showError();
                            }

                            @Override
                            public void onSuccess(GetWbInfoByDayResult getWbPlanByDayResult) {
                                stopRefresh();
                                // Each successful load installs a new three-column grid manager.
                                swipeTarget.setLayoutManager(new GridLayoutManager(getHostActivity(), 3));
                                //超期的
                                OverdueList.clear();
                                OverdueList.addAll(getWbPlanByDayResult.OverdueList);
                                // The adapter is created on the first success only, and later
                                // loads just notify it, because it reads OverdueList directly.
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                } else {
                                    adapter = new DayOverAdapter();
                                    swipeTarget.setAdapter(adapter);
                                }
                                // Called after the refill, so it checks this load's overdue list.
                                checkEmpty(OverdueList, swipeTarget);
                            }
                        }));
    }

    /**
     * The shared data for the adapter, refilled in place by onSuccess and read for binding and for
     * the item count.
     */
    public List<LiftBaseInfo> OverdueList = new ArrayList<>();
    DayOverAdapter adapter;

    class DayOverAdapter extends RecyclerView.Adapter<DayOverVH> {
        @Override
        public DayOverVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DayOverVH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_day_over, parent, false));
        }

        @Override
        public void onBindViewHolder(final DayOverVH holder, int position) {
            final LiftBaseInfo info = OverdueList.get(position);
            // Joins the address, the internal number and a fixed suffix. For example, "Block A"
            // and "3" give "Block A3号梯".
            holder.tvLiftAddress.setText(info.Address + info.InternalNum + "号梯");
            // Wraps the overdue day count in fixed text. For example, OverdueDays 5 gives "超期5天".
            holder.tvTips.setText("超期" + info.OverdueDays + "天");
            // Rebound on every bind with this position's info, so recycled cards open the right
            // job's detail.
            holder.rlContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), MaintenanceDetailFragment.newInstance(info.WbGuid));
                }
            });
        }

        @Override
        public int getItemCount() {
            return OverdueList.size();
        }
    }

    /**
     * The field initializers run after super(view) has assigned itemView, so the lookups on
     * itemView are valid at that point.
     */
    class DayOverVH extends RecyclerView.ViewHolder {
        private RelativeLayout rlContainer = (RelativeLayout) itemView.findViewById(R.id.rl_container);
        private ImageView liftImg = (ImageView) itemView.findViewById(R.id.lift_img);
        private TextView tvTips;
        private LinearLayout llUsetime;
        private TextView tvUsetime;
        private TextView tvOverMark;
        private TextView tvLiftAddress;
        private TextView tvTime;
        private View tvHold;

        public DayOverVH(View view) {
            super(view);
            // All overdue cards share one lift icon, set once per holder instead of on each bind.
            liftImg.setImageResource(R.drawable.lift_red);
            tvTips = (TextView) itemView.findViewById(R.id.tv_tips);
            llUsetime = (LinearLayout) itemView.findViewById(R.id.ll_usetime);
            tvUsetime = (TextView) itemView.findViewById(R.id.tv_usetime);
            tvOverMark = (TextView) itemView.findViewById(R.id.tv_over_mark);
            tvLiftAddress = (TextView) itemView.findViewById(R.id.tv_lift_address);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvHold = itemView.findViewById(R.id.tv_hold);
            rlContainer = (RelativeLayout) view.findViewById(R.id.rl_container);
            tvLiftAddress = (TextView) view.findViewById(R.id.tv_lift_address);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            // A fixed tip colour, applied once when the holder is created.
            tvTips.setTextColor(Color.parseColor("#FF7B88"));
        }
    }
}

/*
 * Shows the finished maintenance jobs of one day for one project as a three-column grid of cards,
 * and tapping a card opens that job's detail screen in a new activity. newInstance puts the day
 * and the project id into the arguments. onCreate reads them back and uses today's date and the
 * user's own YzGuid when they are empty. onViewCreated styles the list and starts onRefresh, which
 * fetches the day's data and copies only its FinishList into the list that the adapter reads. A
 * project-change event replaces YzGuid and loads the data again.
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

public class ThisDayFinishedMaintenanceFragment extends RecycleFragment {
    private static final String DAYSTRING = "dayString";
    private static final String YZGUID = "YzGuid";
    private String dayString;
    /**
     * Starts as the logged-in user's id when the fragment is constructed. onCreate replaces it
     * only with a non-empty argument, and project-change events can replace it later.
     */
    private String YzGuid = UserModelItf.getInstance().getYzGuid();
    DayFinishedAdapter adapter;
    /**
     * The only data source for the adapter, read for both position and count. It is cleared and
     * refilled in place, so the adapter never needs a new reference.
     */
    List<LiftBaseInfo> FinishList = new ArrayList<>();

    /**
     * Either argument may be null or empty, because onCreate falls back to defaults.
     */
    public static ThisDayFinishedMaintenanceFragment newInstance(String dayString, String YzGuid) {
        Bundle args = new Bundle();
        args.putString(DAYSTRING, dayString);
        args.putString(YZGUID, YzGuid);
        ThisDayFinishedMaintenanceFragment fragment = new ThisDayFinishedMaintenanceFragment();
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
        // A day's list arrives in a single request, so there is no paging, and onLoadMore is left
        // empty to match.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        setpad();
        // Loads the data at once, as soon as the list views exist.
        onRefresh();
    }

    @Override
    public void onMainThreadEvent(MyEvent noEvent) {
        switch (noEvent.getTag()) {
            case MaintancePlanOfThisDayChangeProject:
                ProjectInfo info = (ProjectInfo) noEvent.getObject();
                // Reloads only when the project really changes. For example, if YzGuid is "a", an
                // event carrying "a" does nothing, while "b" sets YzGuid to "b" and fetches again.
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
        // Results are observed on the main thread because both callbacks touch views. The
        // subscription is handed to addToList.
        addToList(
                MaintenanceApi.GetWbInfoByDay(UserModelItf.getInstance().getUserId(), YzGuid, dayString)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new MyDisposableSubscriber<GetWbInfoByDayResult>(getDialogController()) {
                            @Override
                            public void onServerFail(BaseResult baseResult) {
                                // Stops the refresh indicator on failure as well, so it never
                                // keeps spinning.
                                stopRefresh();
                                swipeTarget.showError();
                            }

                            @Override
                            public void onSuccess(GetWbInfoByDayResult getWbPlanByDayResult) {
                                stopRefresh();
                                // A new three-column grid manager is set on every successful load.
                                swipeTarget.setLayoutManager(new GridLayoutManager(getHostActivity(), 3));
                                //结束的
                                FinishList.clear();
                                FinishList.addAll(getWbPlanByDayResult.FinishList);
                                // The first success creates and attaches the adapter, and later
                                // successes only notify it, because it already reads FinishList.
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                } else {
                                    adapter = new DayFinishedAdapter();
                                    swipeTarget.setAdapter(adapter);
                                }
                                // Runs after the list is refilled, so it sees this load's
                                // contents.
                                checkEmpty(FinishList, swipeTarget);
                            }
                        }));
    }

    class DayFinishedAdapter extends RecyclerView.Adapter<DayFinishedVH> {
        @Override
        public DayFinishedVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DayFinishedVH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_day_over, parent, false));
        }

        @Override
        public void onBindViewHolder(final DayFinishedVH holder, int position) {
            final LiftBaseInfo info = FinishList.get(position);
            // Joins the address, the internal number and a fixed suffix. For example, Address
            // "Block A" with InternalNum "3" gives "Block A3号梯".
            holder.tvLiftAddress.setText(info.Address + info.InternalNum + "号梯");
            // The listener is set again on every bind and captures this position's info, so a
            // recycled card opens the job it currently shows.
            holder.rlContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), MaintenanceDetailFragment.newInstance(info.WbGuid));
                }
            });
            // The card's tip line shows the job's remark.
            holder.tvTips.setText(info.PjRemark);
        }

        @Override
        public int getItemCount() {
            return FinishList.size();
        }
    }

    /**
     * The field initializers run after super(view) has set itemView, so the lookups on itemView in
     * them are valid.
     */
    class DayFinishedVH extends RecyclerView.ViewHolder {
        private RelativeLayout rlContainer = (RelativeLayout) itemView.findViewById(R.id.rl_container);
        private ImageView liftImg = (ImageView) itemView.findViewById(R.id.lift_img);
        private TextView tvTips;
        private LinearLayout llUsetime;
        private TextView tvUsetime;
        private TextView tvOverMark;
        private TextView tvLiftAddress;
        private TextView tvTime;
        private View tvHold;

        public DayFinishedVH(View view) {
            super(view);
            // Every finished card uses the same lift icon, set once when the holder is created
            // rather than on each bind.
            liftImg.setImageResource(R.drawable.lift_blue);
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
            // A fixed tip colour, applied once per holder.
            tvTips.setTextColor(Color.parseColor("#7DC0FF"));
        }
    }
}

/*
 * Shows a project's overdue lifts as a three-column grid of cards, each opening that lift's
 * maintenance detail. onRefresh asks for the day's maintenance info and keeps only its overdue
 * list, which lives in the fragment field OverdueList. The inner adapter DayOverAdapter reads
 * OverdueList directly for its counts and rows, so the list is always changed in place and then
 * followed by notifyDataSetChanged. Load-more is switched off, and a MaintanceRecordChangeProject
 * event swaps the project guid and refreshes.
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
import com.dalrozo.propertymanagement.view.SpaceItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class OverMaintenanceFragment extends RecycleFragment {
    private static final String YZGUID = "YzGuid";

    public static OverMaintenanceFragment newInstance(String YzGuid) {

        Bundle args = new Bundle();
        args.putString(YZGUID, YzGuid);
        OverMaintenanceFragment fragment = new OverMaintenanceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private volatile String YzGuid;
    DayOverAdapter adapter;
    /**
     * The adapter indexes straight into this list, so it must be cleared and refilled in place
     * rather than reassigned.
     */
    public List<LiftBaseInfo> OverdueList = new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YzGuid = getArguments().getString(YZGUID);
        // TextUtils.isEmpty treats both null and "" as empty, so either falls back to the user's
        // default project.
        if (TextUtils.isEmpty(YzGuid)) {
            YzGuid = UserModelItf.getInstance().getDefaultProjectInfo().getYzGuid();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //不要侧滑pop
        setSwipeBackEnable(false);
        swipeToLoadLayout.setBackgroundColor(getResources().getColor(R.color.gray_f3f3f3));
        swipeTarget.addItemDecoration(new SpaceItemDecoration(12));
        setpad();
        // The request takes no page number, so there is nothing further to fetch, and onLoadMore
        // is left empty.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        onRefresh();
    }

    @Override
    public void onMainThreadEvent(MyEvent noEvent) {
        switch (noEvent.getTag()) {
            case MaintanceRecordChangeProject:
                ProjectInfo projectInfo = (ProjectInfo) noEvent.getObject();
                YzGuid = projectInfo.getYzGuid();
                onRefresh();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Uses the per-day request and moves its result to the main thread before any view is
        // touched.
        addToList(MaintenanceApi.GetTodayWbRecord(UserModelItf.getInstance().getUserId(),YzGuid)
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
                // A new three-column grid manager is set on every successful refresh, replacing
                // the previous one.
                swipeTarget.setLayoutManager(new GridLayoutManager(getHostActivity(),3));

                // Updated in place so DayOverAdapter, which reads this field, sees the new rows
                // once notified.
                OverdueList.clear();
                OverdueList.addAll(getWbPlanByDayResult.OverdueList);
                // The adapter is created on the first success; afterwards a notify is enough
                // because it holds no copy of the list.
                if(adapter != null){
                    adapter.notifyDataSetChanged();
                }else {
                    adapter = new DayOverAdapter();
                    swipeTarget.setAdapter(adapter);
                }
                // An empty overdue list is passed to checkEmpty, which receives the RecyclerView
                // as well.
                checkEmpty(OverdueList, swipeTarget);
            }
        }));
    }

    @Override
    public void onLoadMore() {

    }

    class DayOverAdapter extends RecyclerView.Adapter<DayOverVH> {

        @Override
        public DayOverVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DayOverVH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_day_over,parent,false));
        }

        @Override
        public void onBindViewHolder(DayOverVH holder, int position) {
            // info is final so the click listener below can capture this row's record.
            final LiftBaseInfo info = OverdueList.get(position);
            // The label joins address, internal lift number and the lift-number suffix, e.g.
            // InternalNum 3 ends in "3号梯".
            holder.tvLiftAddress.setText(info.Address+info.InternalNum+"号梯");
            // e.g. OverdueDays 4 gives "超期4天", meaning four days overdue.
            holder.tvTips.setText("超期"+info.OverdueDays+"天");
            // The listener is set again on every bind, so a recycled holder opens the detail for
            // the record it now shows, by its WbGuid.
            holder.rlContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(),MaintenanceDetailFragment.newInstance(info.WbGuid));
                }
            });
        }

        @Override
        public int getItemCount() {
            return OverdueList.size();
        }
    }

    /**
     * Field initializers run after super(view) has set itemView, so each lookup searches this
     * row's own inflated layout.
     */
    class DayOverVH extends RecyclerView.ViewHolder{
        private RelativeLayout rlContainer = (RelativeLayout) itemView.findViewById(R.id.rl_container);
        private ImageView liftImg = (ImageView) itemView.findViewById(R.id.lift_img);
        private TextView tvTips = (TextView) itemView.findViewById(R.id.tv_tips);
        private LinearLayout llUsetime = (LinearLayout) itemView.findViewById(R.id.ll_usetime);
        private TextView tvUsetime = (TextView) itemView.findViewById(R.id.tv_usetime);
        private TextView tvOverMark = (TextView) itemView.findViewById(R.id.tv_over_mark);
        private TextView tvLiftAddress = (TextView) itemView.findViewById(R.id.tv_lift_address);
        private TextView tvTime = (TextView) itemView.findViewById(R.id.tv_time);
        private View tvHold = itemView.findViewById(R.id.tv_hold);
        public DayOverVH(View view) {
            super(view);
            // Every row on this page is overdue, so the red lift image and overdue text colour are
            // set once per holder rather than on each bind.
            liftImg.setImageResource(R.drawable.lift_red);
            tvTips.setTextColor(getResources().getColor(R.color.text_over));
        }
    }
}

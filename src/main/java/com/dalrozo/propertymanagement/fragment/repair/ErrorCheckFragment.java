/*
 * Lists the lifts returned by LiftStatusApi.getLiftWarnList, called with false as its last
 * argument, in a three-column grid. Every cell is labelled 检修中, and tapping a cell opens
 * RepairingOfLiftFragment for that lift. onViewCreated sets up the grid, adapter and spacing,
 * disables load-more, then calls onRefresh. onRefresh reloads the whole list each time. MyAdapter
 * reads the fragment's data list directly, so a successful reply clears and refills that list
 * before notifying. No paging is used, and onLoadMore does nothing.
 */
package com.dalrozo.propertymanagement.fragment.repair;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.fragment.RecycleFragmentWithTitleAndChangeProject;
import com.dalrozo.propertymanagement.model.UserModelItf;
import com.dalrozo.propertymanagement.network.LiftStatusApi;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.liftstatus.GetLiftWarnListResult;
import com.dalrozo.propertymanagement.view.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ErrorCheckFragment extends RecycleFragmentWithTitleAndChangeProject {

    private MyAdapter adapter;
    /**
     * The only backing list for MyAdapter. Each successful refresh replaces its contents
     * completely; nothing is ever appended.
     */
    private List<GetLiftWarnListResult.LiftItem> data = new ArrayList<GetLiftWarnListResult.LiftItem>();

    public static ErrorCheckFragment newInstance() {
        Bundle args = new Bundle();
        ErrorCheckFragment fragment = new ErrorCheckFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public ErrorCheckFragment() {
    }


    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleStr("检修中");
        swipeTarget.setLayoutManager(new GridLayoutManager(getHostActivity(), 3));
        adapter = new MyAdapter();
        swipeTarget.setAdapter(adapter);
        swipeTarget.addItemDecoration(new SpaceItemDecoration(12));
        // Load-more stays off because the request carries no page number and onLoadMore is empty.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        onRefresh();
    }

    public void onRefresh() {
        addToList(LiftStatusApi.getLiftWarnList(
                UserModelItf.getInstance().getUserId(),
                UserModelItf.getInstance().getYzGuid(), false).subscribeWith(
                new MyDisposableSubscriber<GetLiftWarnListResult>(this.getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        // On a server failure the toast shows the server's des text, the refresh
                        // indicator stops and the list shows its error state. Any previously
                        // loaded data stays in place.
                        toast(baseResult.des);
                        stopRefresh();
                        swipeTarget.showError();
                    }

                    @Override
                    public void onSuccess(GetLiftWarnListResult getLiftWarnListResult) {
                        stopRefresh();
                        // Clearing before addAll keeps repeated refreshes from duplicating lifts.
                        // Notifying first means checkEmpty judges the refreshed list.
                        data.clear();
                        data.addAll(getLiftWarnListResult.list);
                        adapter.notifyDataSetChanged();
                        checkEmpty(data, swipeTarget);
                    }
                }
        ));
    }


    @Override
    public void onLoadMore() {

    }


    /**
     * The status text and its colour are set once, when the holder is created, because every cell
     * on this screen shows the same 检修中 status. onBindViewHolder never needs to reset them.
     */
    class VH extends RecyclerView.ViewHolder {
        private RelativeLayout rlContainer;
        private ImageView liftImg;
        private TextView tvTips, tvUsetime, tvOverMark, tvLiftAddress, tvTime;
        private LinearLayout llUsetime;
        private View tvHold;

        public VH(View view) {
            super(view);
            rlContainer = (RelativeLayout) view.findViewById(R.id.rl_container);
            tvLiftAddress = (TextView) view.findViewById(R.id.tv_lift_address);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            rlContainer = (RelativeLayout) itemView.findViewById(R.id.rl_container);
            liftImg = (ImageView) itemView.findViewById(R.id.lift_img);
            tvTips = (TextView) itemView.findViewById(R.id.tv_tips);
            llUsetime = (LinearLayout) itemView.findViewById(R.id.ll_usetime);
            tvUsetime = (TextView) itemView.findViewById(R.id.tv_usetime);
            tvOverMark = (TextView) itemView.findViewById(R.id.tv_over_mark);
            tvLiftAddress = (TextView) itemView.findViewById(R.id.tv_lift_address);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvHold = itemView.findViewById(R.id.tv_hold);
            tvTips.setTextColor(Color.parseColor("#72E6C8"));
            tvTips.setVisibility(View.VISIBLE);
            tvTips.setText("检修中");
        }
    }

    private class MyAdapter extends RecyclerView.Adapter<VH> {

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_lift_simple, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // Reads the item by the holder's current adapter position rather than by the position
            // argument.
            final GetLiftWarnListResult.LiftItem item = data.get(holder.getAdapterPosition());

            // The label joins address, internal number and 号梯 with no separator. For example,
            // address "A栋" and internalNum "2" give "A栋2号梯".
            holder.tvLiftAddress.setText(item.address + item.internalNum + "号梯");

            // The listener is replaced on every bind and captures that bind's item, so a recycled
            // cell always opens the lift it currently shows.
            holder.rlContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startFragmentAcitivty(RepairingOfLiftFragment.newInstance(item.liftID));
                }
            });

            // setOnClickListener makes a View clickable, so setClickable must come after it for
            // the WbSign "1" case to stay unclickable. Any other WbSign, including null, gets the
            // normal icon and a clickable cell.
            if ("1".equals(item.WbSign)) {
                holder.liftImg.setImageResource(R.drawable.icon_lift_item_wb);
                holder.rlContainer.setClickable(false);
            } else {
                holder.liftImg.setImageResource(R.drawable.dianti_light);
                holder.rlContainer.setClickable(true);
            }

        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }
}

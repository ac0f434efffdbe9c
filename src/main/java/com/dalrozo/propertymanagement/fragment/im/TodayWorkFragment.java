/*
 * Shows a paged, pull-to-refresh list of today's work reminders and opens the matching detail
 * screen when one is tapped. onRefresh loads page 1 and replaces data; onLoadMore requests the
 * page after page and appends. Both let the server's HasMore flag decide whether more pages may be
 * requested. The inner adapter reads data directly and binds each item's texts. Its Type code
 * picks the icon, the badge colour and which detail fragment a tap starts in a new activity.
 */
package com.dalrozo.propertymanagement.fragment.im;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.fragment.RecycleFragmentWithTitle;
import com.dalrozo.propertymanagement.fragment.other.MaintanceTipListFragment;
import com.dalrozo.propertymanagement.fragment.repair.PartDetailFragment;
import com.dalrozo.propertymanagement.fragment.repair.RepairOverHaulDetailFragment;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.WorkApi;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.work.GetMyTodayWorkResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses swipeTarget, swipeToLoadLayout, stopRefresh, checkEmpty and addToList inherited from
 * RecycleFragmentWithTitle and its bases.
 */
public class TodayWorkFragment extends RecycleFragmentWithTitle {
    /**
     * Items in display order: refresh replaces them and load-more appends to them.
     */
    private List<GetMyTodayWorkResult.GetMyTodayWorkItem> data = new ArrayList<>();
    private MyAdapter adapter;
    /**
     * Last page loaded successfully. Refresh sets it to 1 and each successful load-more adds one.
     * For example, after two load-mores it is 3, and the next request asks for 4.
     */
    private int page = 1;

    /**
     * Takes no parameters; the empty Bundle just gives the fragment an arguments object.
     */
    public static TodayWorkFragment newInstance() {
        Bundle args = new Bundle();
        TodayWorkFragment fragment = new TodayWorkFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setPopOrFinish();
        setTitleStr("提醒");
        adapter = new MyAdapter();
        swipeTarget.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        swipeTarget.setAdapter(adapter);
        // Loads the first page as soon as the view is ready. The adapter is attached first, so the
        // result has a list to show in.
        onRefresh();
    }

    @Override
    public void onLoadMore() {
        addToList(WorkApi.GetMyTodayWork(page + 1).subscribeWith(new MyDisposableSubscriber<GetMyTodayWorkResult>(getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        toast(baseResult.des);
                        stopRefresh();
                    }

                    @Override
                    public void onSuccess(GetMyTodayWorkResult getMyTodayWorkResult) {
                        stopRefresh();
                        // New items are appended after the existing ones. The load-more switch
                        // follows HasMore, so false stops further paging until a refresh turns it
                        // back on.
                        data.addAll(getMyTodayWorkResult.list);
                        page++;
                        adapter.notifyDataSetChanged();
                        swipeToLoadLayout.setLoadMoreEnabled(getMyTodayWorkResult.HasMore);
                    }
                })
        );
    }

    @Override
    public void onRefresh() {
        // Reset before the request, so a later load-more after this refresh asks for page 2.
        page = 1;
        addToList(
                WorkApi.GetMyTodayWork(1).subscribeWith(new MyDisposableSubscriber<GetMyTodayWorkResult>(getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        toast(baseResult.des);
                        stopRefresh();
                        // On failure the old items stay in data while the list shows its error
                        // state.
                        swipeTarget.showError();
                    }

                    @Override
                    public void onSuccess(GetMyTodayWorkResult getMyTodayWorkResult) {
                        // Replaces the whole list, then hands the new data to checkEmpty so an
                        // empty first page can be shown as empty.
                        data.clear();
                        data.addAll(getMyTodayWorkResult.list);
                        adapter.notifyDataSetChanged();
                        checkEmpty(data, swipeTarget);
                        swipeToLoadLayout.setLoadMoreEnabled(getMyTodayWorkResult.HasMore);
                        stopRefresh();
                    }
                })
        );
    }

    /**
     * Caches the row views from adapter_today_work; all is the whole row and is used as the click
     * target.
     */
    private static class VH extends RecyclerView.ViewHolder {
        private TextView tvYzname;
        public LinearLayout llAll;
        public TextView tvType;
        public ImageView ivUnRead;
        public TextView tvTitle;
        public TextView tvTypeDes;
        public ImageView ivType;
        public TextView tvTypeDes2;
        public TextView tvTitleDes;
        public TextView tvTime;
        public View all;

        public VH(View itemView) {
            super(itemView);
            all = itemView;
            llAll = (LinearLayout) itemView.findViewById(R.id.ll_all);
            tvType = (TextView) itemView.findViewById(R.id.tv_type);
            ivUnRead = (ImageView) itemView.findViewById(R.id.iv_un_read);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvTypeDes = (TextView) itemView.findViewById(R.id.tv_type_des);
            ivType = (ImageView) itemView.findViewById(R.id.iv_type);
            tvTypeDes2 = (TextView) itemView.findViewById(R.id.tv_type_des_2);
            tvTitleDes = (TextView) itemView.findViewById(R.id.tv_title_des);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvYzname = (TextView) itemView.findViewById(R.id.tv_yzname);
        }
    }

    private class MyAdapter extends RecyclerView.Adapter<VH> {

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_today_work, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // Declared final so the click listeners below can capture the item and its GuidID.
            final GetMyTodayWorkResult.GetMyTodayWorkItem item = data.get(holder.getAdapterPosition());
            holder.tvType.setText(item.TypeRemark);
            holder.tvYzname.setText(item.YzName);
            holder.tvTitle.setText(item.Contents);
            holder.tvTypeDes.setText(item.Work);
            holder.tvTitleDes.setText(item.Remark);
            // The remark line is hidden when empty and explicitly set VISIBLE otherwise, because a
            // recycled holder may carry the GONE state from an earlier row.
            holder.tvTitleDes.setVisibility(TextUtils.isEmpty(item.Remark) ? View.GONE : View.VISIBLE);
            holder.tvTime.setText(item.CreateTime);
            // Work is written to both description fields.
            holder.tvTypeDes2.setText(item.Work);
            // Type picks the icon, badge colour and target. Types 1 and 3 open the maintenance tip
            // list, 2 and 4 the repair overhaul detail, and 5 the part detail, each given the
            // item's GuidID. Other values set no icon, colour or click listener here.
            if (item.Type == 1) {
                holder.ivType.setImageResource(R.drawable.ic_notify_maintance);
                holder.all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentHolderActivity.startFragmentInNewActivity(
                                getHostActivity(), MaintanceTipListFragment.newInstance(item.GuidID));
                    }
                });
                holder.tvType.setBackgroundResource(R.drawable.bg_circle_yellow);
            } else if (item.Type == 2) {
                holder.ivType.setImageResource(R.drawable.ic_notify_repair);
                holder.all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentHolderActivity.startFragmentInNewActivity(
                                getHostActivity(), RepairOverHaulDetailFragment.newInstance(item.GuidID));
                    }
                });
                holder.tvType.setBackgroundResource(R.drawable.bg_circle_red);
            } else if (item.Type == 3) {
                holder.ivType.setImageResource(R.drawable.ic_notify_maintance);
                holder.all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentHolderActivity.startFragmentInNewActivity(
                                getHostActivity(), MaintanceTipListFragment.newInstance(item.GuidID));
                    }
                });
                holder.tvType.setBackgroundResource(R.drawable.bg_circle_green);
            } else if (item.Type == 4) {
                holder.ivType.setImageResource(R.drawable.ic_notify_evaluation);
                holder.all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentHolderActivity.startFragmentInNewActivity(
                                getHostActivity(), RepairOverHaulDetailFragment.newInstance(item.GuidID));
                    }
                });
                holder.tvType.setBackgroundResource(R.drawable.bg_circle_dark_blue);
            } else if (item.Type == 5) {
                holder.ivType.setImageResource(R.drawable.ic_nofity_part);
                holder.all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentHolderActivity.startFragmentInNewActivity(
                                getHostActivity(), PartDetailFragment.newInstance(item.GuidID));
                    }
                });
                holder.tvType.setBackgroundResource(R.drawable.bg_circle_blue);
            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }
}

/*
 * Paged list of one lift's patrol records, titled with the address passed in. onRefresh reloads
 * page 1 and replaces xjItems, and onLoadMore requests the page after pageNum and appends to it.
 * pageNum tracks the last page loaded successfully, and a failed refresh restores its old value.
 * The adapter reads xjItems directly: a row tap opens the read-only PatrolDetailFragment for that
 * record's XjID, and a phone tap opens the dialer.
 */
package com.dalrozo.propertymanagement.fragment.patrol;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.fragment.RecycleFragmentWithTitle;
import com.dalrozo.propertymanagement.model.UserModelItf;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.PatrolApi;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.repair.GetLiftXjListResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 巡检详情列表
 */

public class PatrolRecordDetailFragment extends RecycleFragmentWithTitle {


    /**
     * These keys link newInstance to the reads in onViewCreated.
     */
    private static final String LIFTID = "LIFTID";
    private static final String ADDRESS = "ADDRESS";

    public static PatrolRecordDetailFragment newInstance(String liftId, String address) {
        Bundle args = new Bundle();
        args.putString(LIFTID, liftId);
        args.putString(ADDRESS, address);
        PatrolRecordDetailFragment fragment = new PatrolRecordDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private String liftID;
    private String address;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        liftID = getArguments().getString(LIFTID);
        address = getArguments().getString(ADDRESS);
        setTitleStr(address);
        setPopOrFinish();

        // swipeTarget, swipeToLoadLayout and PAGESIZE come from RecycleFragmentWithTitle.
        swipeTarget.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        adapter = new MyAdapter();
        swipeTarget.setAdapter(adapter);
        // The first page is requested as soon as the list is set up.
        onRefresh();
    }

    private MyAdapter adapter;
    /**
     * The number of the last page merged into xjItems; load-more asks for the page after it.
     */
    private volatile int pageNum = 1;
    /**
     * Shared by both network callbacks and the adapter, which reads its size and items directly.
     */
    List<GetLiftXjListResult.XjBean> xjItems = new ArrayList<>();

    @Override
    public void onRefresh() {
        // Saved before the reset so the failure branch can restore it.
        final int lastPageNum = pageNum;
        pageNum = 1;
        // The page number and page size are sent as strings.
        addToList(PatrolApi.GetLiftXjList(UserModelItf.getInstance().getUserId(), liftID, "" + pageNum, "" + PAGESIZE)
                .subscribeWith(new MyDisposableSubscriber<GetLiftXjListResult>(getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        toast(baseResult.des);
                        // Restore on failure, since the old list stays on screen, so a later
                        // load-more continues after it.
                        pageNum = lastPageNum;
                        stopRefresh();
                        swipeTarget.showError();

                    }

                    @Override
                    public void onSuccess(GetLiftXjListResult result) {
                        pageNum = 1;
                        stopRefresh();
                        // Clearing before adding makes a refresh replace the list instead of
                        // extending it.
                        xjItems.clear();
                        // Load-more stays enabled only while the server reports HasMore.
                        swipeToLoadLayout.setLoadMoreEnabled(result.HasMore);
                        if (result != null && result.LiftList != null) {
                            xjItems.addAll(result.LiftList);
                            address = result.Address + result.InternalNum + "号梯";
                        }
                        adapter.notifyDataSetChanged();
                        // After the rebind the list goes to checkEmpty, so a refresh that returns
                        // nothing is handled there.
                        checkEmpty(xjItems, swipeTarget);
                    }
                }));
    }

    @Override
    public void onLoadMore() {
        // Example: after a refresh pageNum is 1, so this requests page 2 and success moves pageNum
        // to 2. A failure leaves pageNum unchanged, so a retry asks for the same page again.
        addToList(PatrolApi.GetLiftXjList(UserModelItf.getInstance().getUserId(), liftID, "" + (pageNum + 1), "" + PAGESIZE)
                .subscribeWith(new MyDisposableSubscriber<GetLiftXjListResult>(getDialogController()) {


                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        toast(baseResult.des);
                        // stopRefresh is called on failure as well as on success.
                        stopRefresh();
                    }

                    @Override
                    public void onSuccess(GetLiftXjListResult result) {
                        pageNum++;
                        stopRefresh();
                        swipeToLoadLayout.setLoadMoreEnabled(result.HasMore);
                        if (result != null && result.LiftList != null) {
                            // New rows are appended after the existing ones; a null LiftList only
                            // updates load-more and rebinds.
                            xjItems.addAll(result.LiftList);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }));
    }


    private class MyAdapter extends RecyclerView.Adapter<VH> {

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_patrol_record_item, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {

            // The row is looked up by the holder's adapter position rather than the bound position
            // argument.
            final GetLiftXjListResult.XjBean item = xjItems.get(holder.getAdapterPosition());

            // The phone row is hidden when Tel is null or empty, so the dial action is only shown
            // for rows with a number.
            if (TextUtils.isEmpty(item.Tel)) {
                holder.rlTel.setVisibility(View.GONE);
            } else {
                holder.rlTel.setVisibility(View.VISIBLE);
            }
            // tvAddress shows the record's XjDate.
            holder.tvAddress.setText(item.XjDate);
            // Empty or missing person and time values are shown with a placeholder text instead of
            // blank.
            holder.tvPerson.setText(TextUtils.isEmpty(item.XjPerson) ? "无" : item.XjPerson);
            holder.tvTime.setText(TextUtils.isEmpty(item.XjTime) ? "无" : item.XjTime);
            holder.tvTel.setText(item.Tel);
            holder.tvStatus.setText(item.XjRemark);
            holder.tvStatus.setVisibility(View.VISIBLE);
            // Normal "1" picks green and "2" picks yellow; any other value, including null, falls
            // to red.
            if ("1".equals(item.Normal)) {
                holder.ivFlag.setImageResource(R.drawable.ic_flag_green);
                holder.tvStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
                holder.tvStatus.setBackground(getResources().getDrawable(R.drawable.shape_round_white_back_green_line));
            } else if ("2".equals(item.Normal)) {
                holder.ivFlag.setImageResource(R.drawable.ic_flag_yellow);
                holder.tvStatus.setTextColor(getResources().getColor(R.color.colorFFBD13));
                holder.tvStatus.setBackground(getResources().getDrawable(R.drawable.shape_round_white_back_yellow_line));
            } else {
                holder.ivFlag.setImageResource(R.drawable.ic_flag_red);
                holder.tvStatus.setTextColor(getResources().getColor(R.color.colorFF7B88));
                holder.tvStatus.setBackground(getResources().getDrawable(R.drawable.shape_round_white_back_red_line));
            }
            holder.tvTel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // item is final and captured per bind, so each tap dials the number of the row
                    // it was bound to.
                    callPhone(item.Tel);
                }
            });
            holder.rlContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the record id is passed, so the detail screen takes its read-only
                    // GetXjDetail branch with no modify action.
                    start(PatrolDetailFragment.newInstance(item.XjID));
                }
            });
        }

        @Override
        public int getItemCount() {
            return xjItems.size();
        }
    }

    private class VH extends RecyclerView.ViewHolder {

        private RelativeLayout rlTel, rlContainer;
        private TextView tvAddress, tvStatus, tvPerson, tvTime, tvTel;
        private ImageView ivFlag;

        public VH(View itemView) {
            super(itemView);
            rlTel = (RelativeLayout) itemView.findViewById(R.id.rl_tel);
            rlContainer = (RelativeLayout) itemView.findViewById(R.id.rl_container);
            tvAddress = (TextView) itemView.findViewById(R.id.tv_address);
            tvStatus = (TextView) itemView.findViewById(R.id.tv_status);
            tvPerson = (TextView) itemView.findViewById(R.id.tv_xj_person);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvTel = (TextView) itemView.findViewById(R.id.tv_tel);
            ivFlag = (ImageView) itemView.findViewById(R.id.iv_flag);
            // The status label starts invisible until onBindViewHolder fills it and shows it.
            tvStatus.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and does not place the call, so
     * no call permission is needed.
     */
    public void callPhone(String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        startActivity(intent);
    }


}

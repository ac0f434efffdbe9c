/*
 * Shows a lift's trapped-passenger rescue history as a paged, pull-to-refresh list of cards that
 * expand on tap. onViewCreated reads the lift id, attaches MyAdapter and calls onRefresh, which
 * loads page one through LiftStatusApi and replaces data. onLoadMore appends page pageNum + 1 and
 * advances pageNum only after that page arrives. Each card's lower section is shown while its
 * record's exported flag is true, and tapping the upper section flips that flag.
 */
package com.dalrozo.propertymanagement.fragment.record;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.fragment.RecycleFragmentWithTitle;
import com.dalrozo.propertymanagement.network.LiftStatusApi;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.liftstatus.GetLiftKrjyListResult;

import java.util.ArrayList;
import java.util.List;

public class RecordTrapedFragment extends RecycleFragmentWithTitle {

    /**
     * Lift id read from the "liftID" argument in onViewCreated and passed to every page request.
     */
    private String liftId;
    /**
     * Last page successfully loaded. It is reset to 1 by onRefresh and moves forward one step per
     * successful load-more.
     */
    private volatile int pageNum = 1;
    /**
     * Rescue records shown by MyAdapter. A refresh replaces them and load-more appends to them.
     */
    private List<GetLiftKrjyListResult.JyHistoryListBean> data = new ArrayList<>();
    private MyAdapter adapter;

    /**
     * Stores the id under "liftID", the key onViewCreated reads back.
     */
    public static RecordTrapedFragment newInstance(String liftId) {

        Bundle args = new Bundle();
        args.putString("liftID", liftId);
        RecordTrapedFragment fragment = new RecordTrapedFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * The adapter is set on swipeTarget before onRefresh, so the success callback's
     * notifyDataSetChanged reaches it.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setPopOrFinish();
        setTitleStr("救援记录");
        liftId = getArguments().getString("liftID");
        swipeTarget.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        adapter = new MyAdapter();
        swipeTarget.setAdapter(adapter);
        onRefresh();
    }

    /**
     * Asks for page pageNum + 1 as an int. pageNum grows only on success, so after a failure the
     * next load-more repeats the same page number.
     */
    @Override
    public void onLoadMore() {
        addToList(LiftStatusApi.GetLiftKrjyList(liftId, pageNum + 1, PAGESIZE)
                .subscribeWith((new MyDisposableSubscriber<GetLiftKrjyListResult>(getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        toast(baseResult.des);
                        stopRefresh();
                    }

                    @Override
                    public void onSuccess(GetLiftKrjyListResult getLiftKrjyListResult) {

                        pageNum++;
                        // HasMore from the response turns load-more on or off for the following
                        // scroll.
                        swipeToLoadLayout.setLoadMoreEnabled(getLiftKrjyListResult.HasMore);
                        data.addAll(getLiftKrjyListResult.JyHistoryList);
                        adapter.notifyDataSetChanged();
                        stopRefresh();
                    }
                })));
    }

    /**
     * Loads page one. data is cleared only when the response succeeds, so a failed refresh keeps
     * the old rows and shows the error state instead.
     */
    @Override
    public void onRefresh() {
        pageNum = 1;

        addToList(LiftStatusApi.GetLiftKrjyList(liftId, pageNum, PAGESIZE)
                .subscribeWith((new MyDisposableSubscriber<GetLiftKrjyListResult>(getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        toast(baseResult.des);
                        stopRefresh();
                        swipeTarget.showError();
                    }

                    @Override
                    public void onSuccess(GetLiftKrjyListResult getLiftKrjyListResult) {
                        swipeToLoadLayout.setLoadMoreEnabled(getLiftKrjyListResult.HasMore);
                        data.clear();
                        data.addAll(getLiftKrjyListResult.JyHistoryList);
                        adapter.notifyDataSetChanged();
                        stopRefresh();
                        // Checked after the refill, so an empty first page is detected.
                        checkEmpty(data, swipeTarget);


                    }
                })));

    }

    /**
     * View references for one rescue card. Section A is always visible and section B is the
     * expandable detail.
     */
    private class VH extends RecyclerView.ViewHolder {

        private LinearLayout llRescureDetailInfoA;
        private LinearLayout llAddress;
        private TextView tvLiftAddress;
        private ImageView ivArrow;
        private TextView tvDetailTrapTime;
        private TextView tvRegisterCode;
        private TextView tvLiftId;
        private TextView tvLiftFloor;
        private TextView tvDetailRescureStaff;
        private LinearLayout llRescureDetailInfoB;
        private TextView tvDetailRescureTime;
        private TextView tvDetailRescureCompleteTime;
        private TextView tvDetailRescureSum;
        private TextView tvDetailRescureDesc;

        public VH(View itemView) {
            super(itemView);
            llRescureDetailInfoA = (LinearLayout) itemView.findViewById(R.id.ll_rescure_detail_info_a);
            llAddress = (LinearLayout) itemView.findViewById(R.id.ll_address);
            tvLiftAddress = (TextView) itemView.findViewById(R.id.tv_lift_address);
            ivArrow = (ImageView) itemView.findViewById(R.id.iv_arrow);
            tvDetailTrapTime = (TextView) itemView.findViewById(R.id.tv_detail_trap_time);
            tvRegisterCode = (TextView) itemView.findViewById(R.id.tv_register_code);
            tvLiftId = (TextView) itemView.findViewById(R.id.tv_lift_id);
            tvLiftFloor = (TextView) itemView.findViewById(R.id.tv_lift_floor);
            tvDetailRescureStaff = (TextView) itemView.findViewById(R.id.tv_detail_rescure_staff);
            llRescureDetailInfoB = (LinearLayout) itemView.findViewById(R.id.ll_rescure_detail_info_b);
            tvDetailRescureTime = (TextView) itemView.findViewById(R.id.tv_detail_rescure_time);
            tvDetailRescureCompleteTime = (TextView) itemView.findViewById(R.id.tv_detail_rescure_complete_time);
            tvDetailRescureSum = (TextView) itemView.findViewById(R.id.tv_detail_rescure_sum);
            tvDetailRescureDesc = (TextView) itemView.findViewById(R.id.tv_detail_rescure_desc);
        }
    }

    /**
     * Binds records from data by adapter position. Expansion state lives on each record, not on
     * the holder, so it survives recycling.
     */
    private class MyAdapter extends RecyclerView.Adapter<VH> {
        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_record_traped, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            final GetLiftKrjyListResult.JyHistoryListBean item = data.get(holder.getAdapterPosition());

            holder.tvLiftAddress.setText(item.Address + item.InternalNum + "号梯");
            // When exported is true the row shows export; when false it shows unexprot.
            holder.ivArrow.setImageResource(item.exported ? R.drawable.export : R.drawable.unexprot);

            holder.tvDetailTrapTime.setText(item.GzTime);
            holder.tvRegisterCode.setText(item.RegisterCode);
            holder.tvLiftId.setText(item.WatchDevice);
            holder.tvLiftFloor.setText(item.Bklc);
            holder.tvDetailRescureStaff.setText(item.WbyNames);

            holder.tvDetailRescureTime.setText(item.ReachTime);
            holder.tvDetailRescureCompleteTime.setText(item.CompleteTime);
            holder.tvDetailRescureSum.setText(item.Hsjcrs);
            holder.tvDetailRescureDesc.setText(item.CompleteRemark);

            // Section B is visible only while the record's exported flag is true.
            holder.llRescureDetailInfoB.setVisibility(item.exported ? View.VISIBLE : View.GONE);


            // Flips the bound record's flag and rebinds all rows, which updates both the arrow and
            // section B.
            holder.llRescureDetailInfoA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    item.exported = !item.exported;
                    notifyDataSetChanged();
                }
            });


        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }
}

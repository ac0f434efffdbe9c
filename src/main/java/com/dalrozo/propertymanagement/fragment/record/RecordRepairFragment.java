/*
 * Shows a lift's repair history as a paged, pull-to-refresh list of expandable cards.
 * onViewCreated reads the lift id from the arguments, attaches MyAdapter to swipeTarget and calls
 * onRefresh, which loads page one and replaces the shared data list. onLoadMore appends the next
 * page and advances pageNum only once that page arrives. MyAdapter binds each record from data and
 * uses a per-record exported flag to show or hide its detail section. Each row also gets a
 * horizontal PhotoAdapter over that record's picture URLs, whose thumbnails open a photo pager.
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
import com.dalrozo.propertymanagement.model.UserModelItf;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.RepairApi;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.repair.GetLisfWxListResult;
import com.dalrozo.propertymanagement.thirdlibrary.ImageLoaderProxy;
import com.dalrozo.propertymanagement.view.RatingBar;

import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPagerActivity;

/**
 * 维修记录
 **/
public class RecordRepairFragment extends RecycleFragmentWithTitle {

    /**
     * Lift id read from the "liftID" argument in onViewCreated and sent with every page request.
     */
    private String liftId;
    /**
     * Last page successfully loaded. It is 1 after a refresh, and the next load-more asks for
     * pageNum + 1.
     */
    private volatile int pageNum = 1;
    /**
     * Records shown by MyAdapter, in the order the server returns them. A refresh replaces the
     * contents and load-more appends to them.
     */
    private List<GetLisfWxListResult.WxHistoryListBean> data = new ArrayList<>();
    private MyAdapter adapter;

    /**
     * Stores the lift id under "liftID", the same key onViewCreated reads, so the two must change
     * together.
     */
    public static RecordRepairFragment newInstance(String liftId) {

        Bundle args = new Bundle();
        args.putString("liftID", liftId);
        RecordRepairFragment fragment = new RecordRepairFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The adapter is attached before onRefresh runs, so the refresh callbacks have an adapter to
     * notify.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleStr("维修记录");
        setPopOrFinish();
        liftId = getArguments().getString("liftID");
        swipeTarget.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        adapter = new MyAdapter();
        swipeTarget.setAdapter(adapter);
        onRefresh();
    }

    /**
     * Requests page pageNum + 1 with the current user id and PAGESIZE, all sent as strings.
     * pageNum is bumped only in onSuccess, so a failed request leaves it unchanged and the next
     * load-more asks for the same page. Example: after a refresh pageNum is 1, this call asks for
     * "2", and on success pageNum becomes 2.
     */
    @Override
    public void onLoadMore() {
        addToList(RepairApi.GetLiftWxList(UserModelItf.getInstance().getUserId(), liftId, String.valueOf(pageNum + 1), "" + PAGESIZE)
                .subscribeWith((new MyDisposableSubscriber<GetLisfWxListResult>(getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        toast(baseResult.des);
                        stopRefresh();
                    }

                    @Override
                    public void onSuccess(GetLisfWxListResult getLisfWxListResult) {
                        stopRefresh();
                        pageNum++;
                        // The server's HasMore flag decides whether load-more stays available.
                        // False turns it off until a later page response sets it to true.
                        swipeToLoadLayout.setLoadMoreEnabled(getLisfWxListResult.HasMore);
                        data.addAll(getLisfWxListResult.WxHistoryList);
                        adapter.notifyDataSetChanged();

                    }
                })));
    }

    /**
     * Resets to page one and clears and refills data only on success. On a server failure the old
     * rows stay, and swipeTarget shows its error state.
     */
    @Override
    public void onRefresh() {
        pageNum = 1;
        addToList(RepairApi.GetLiftWxList(UserModelItf.getInstance().getUserId(), liftId, pageNum + "", "" + PAGESIZE)
                .subscribeWith((new MyDisposableSubscriber<GetLisfWxListResult>(getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        toast(baseResult.des);
                        stopRefresh();
                        swipeTarget.showError();
                    }

                    @Override
                    public void onSuccess(GetLisfWxListResult getLisfWxListResult) {
                        stopRefresh();
                        data.clear();
                        swipeToLoadLayout.setLoadMoreEnabled(getLisfWxListResult.HasMore);
                        data.addAll(getLisfWxListResult.WxHistoryList);
                        adapter.notifyDataSetChanged();

                        // Runs after the list has been replaced, so checkEmpty sees the new
                        // contents, including an empty first page.
                        checkEmpty(data, swipeTarget);

                    }
                })));
    }

    /**
     * Holds the views of one record card. The views are looked up once per inflated row and reused
     * whenever the row is recycled.
     */
    private class VH extends RecyclerView.ViewHolder {


        private LinearLayout llL1;

        private LinearLayout llAddress;
        private TextView tvLiftAddress;
        private ImageView ivArrow;
        private TextView tvLiftId;
        private TextView tvMonitorId;
        private TextView tvLiftDoTime;
        private TextView tvErrorType;
        private TextView tvErrorDes;
        private LinearLayout llDetail;
        private LinearLayout llL2;
        private TextView tvLiftMember;
        private TextView tvCompany;
        private TextView tvArriveTime;
        private TextView tvFinishedTime;
        private TextView tvRepairStatus;
        private LinearLayout llL3;
        private TextView tvRepairType;
        private TextView tvRepairReason;
        private TextView tvRepairDes;
        private TextView tvRepairChangePart;
        private LinearLayout llPhoto;
        private RecyclerView recyclePhoto;
        private LinearLayout llL4;
        private LinearLayout llPerson;
        private TextView tvRepairAppUserName;
        private LinearLayout llTime;
        private TextView tvRepairAppTime;
        private LinearLayout llPj;
        private RatingBar rbar1;
        private RatingBar rbar2;
        private TextView tvDes;

        public VH(View itemView) {
            super(itemView);

            llL1 = (LinearLayout) itemView.findViewById(R.id.ll_l1);
            llAddress = (LinearLayout) itemView.findViewById(R.id.ll_address);
            tvLiftAddress = (TextView) itemView.findViewById(R.id.tv_lift_address);
            ivArrow = (ImageView) itemView.findViewById(R.id.iv_arrow);
            tvLiftId = (TextView) itemView.findViewById(R.id.tv_lift_id);
            tvMonitorId = (TextView) itemView.findViewById(R.id.tv_monitor_id);
            tvLiftDoTime = (TextView) itemView.findViewById(R.id.tv_lift_do_time);
            tvErrorType = (TextView) itemView.findViewById(R.id.tv_error_type);
            tvErrorDes = (TextView) itemView.findViewById(R.id.tv_error_des);
            llDetail = (LinearLayout) itemView.findViewById(R.id.ll_detail);
            llL2 = (LinearLayout) itemView.findViewById(R.id.ll_l2);
            tvLiftMember = (TextView) itemView.findViewById(R.id.tv_lift_member);
            tvCompany = (TextView) itemView.findViewById(R.id.tv_company);
            tvArriveTime = (TextView) itemView.findViewById(R.id.tv_arrive_time);
            tvFinishedTime = (TextView) itemView.findViewById(R.id.tv_finished_time);
            tvRepairStatus = (TextView) itemView.findViewById(R.id.tv_repair_status);
            llL3 = (LinearLayout) itemView.findViewById(R.id.ll_l3);
            tvRepairType = (TextView) itemView.findViewById(R.id.tv_repair_type);
            tvRepairReason = (TextView) itemView.findViewById(R.id.tv_repair_reason);
            tvRepairDes = (TextView) itemView.findViewById(R.id.tv_repair_des);
            tvRepairChangePart = (TextView) itemView.findViewById(R.id.tv_repair_change_part);
            llPhoto = (LinearLayout) itemView.findViewById(R.id.ll_photo);
            recyclePhoto = (RecyclerView) itemView.findViewById(R.id.recycle_photo);
            llL4 = (LinearLayout) itemView.findViewById(R.id.ll_l4);
            llPerson = (LinearLayout) itemView.findViewById(R.id.ll_person);
            tvRepairAppUserName = (TextView) itemView.findViewById(R.id.tv_repair_app_user_name);
            llTime = (LinearLayout) itemView.findViewById(R.id.ll_time);
            tvRepairAppTime = (TextView) itemView.findViewById(R.id.tv_repair_app_time);
            llPj = (LinearLayout) itemView.findViewById(R.id.ll_pj);
            rbar1 = (RatingBar) itemView.findViewById(R.id.rbar_1);
            rbar2 = (RatingBar) itemView.findViewById(R.id.rbar_2);

            // Disabled here once per holder, so every row that reuses this holder shows its scores
            // with the bars disabled.
            rbar1.setEnabled(false);
            rbar2.setEnabled(false);

            tvDes = (TextView) itemView.findViewById(R.id.tv_des);

            // The photo strip's layout manager is set once per holder; onBindViewHolder only swaps
            // in a new PhotoAdapter.
            recyclePhoto.setLayoutManager(new LinearLayoutManager(getHostActivity(), LinearLayoutManager.HORIZONTAL, false));


        }


    }

    class PhotoVH extends RecyclerView.ViewHolder {
        ImageView iv;

        public PhotoVH(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
        }
    }

    /**
     * Shows one record's picture URLs as thumbnails. A null list gives zero items.
     */
    class PhotoAdapter extends RecyclerView.Adapter<PhotoVH> {
        private ArrayList<String> urls;

        PhotoAdapter(ArrayList<String> urls) {
            this.urls = urls;
        }

        @Override
        public PhotoVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PhotoVH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_iv, parent, false));
        }

        @Override
        public void onBindViewHolder(final PhotoVH holder, int position) {
            String item = urls.get(holder.getAdapterPosition());
            ImageLoaderProxy.display(getHostActivity(), item, holder.iv);
            // The click reads holder.getAdapterPosition() at tap time, not at bind time, so the
            // pager opens at the thumbnail's current position within the full urls list.
            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    PhotoPagerActivity.startMySelf(getHostActivity(), holder.getAdapterPosition(), urls, false);
                }
            });

        }

        @Override
        public int getItemCount() {
            return urls != null ? urls.size() : 0;
        }
    }

    /**
     * Binds records from data. Each row's detail section is shown only while its record's exported
     * flag is true.
     */
    private class MyAdapter extends RecyclerView.Adapter<VH> {

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_record_repair, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            final GetLisfWxListResult.WxHistoryListBean item = data.get(holder.getAdapterPosition());

            // item is the record at bind time. A tap flips its exported flag and rebinds every
            // row, so the arrow and detail visibility set below follow the new value.
            holder.llL1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.exported = !item.exported;
                    notifyDataSetChanged();
                }
            });

            // When exported is true the row shows unexprot with the detail visible; when false it
            // shows export with the detail gone.
            holder.ivArrow.setImageResource(item.exported ? R.drawable.unexprot : R.drawable.export);

            holder.llDetail.setVisibility(item.exported ? View.VISIBLE : View.GONE);

            // Concatenated without a separator, e.g. Address "A栋" and InternalNum 2 give "A栋2号梯".
            holder.tvLiftAddress.setText(item.Address + item.InternalNum + "号梯");
            holder.tvLiftId.setText(item.RegisterCode);
            holder.tvMonitorId.setText(item.WatchDevice);
            holder.tvLiftDoTime.setText(item.GzTime);
            holder.tvErrorType.setText(item.GzType);
            holder.tvErrorDes.setText(item.GzRemark);

            holder.tvLiftMember.setText(item.WbyNames);
            holder.tvCompany.setText(item.WbUnitName);
            holder.tvArriveTime.setText(item.ReachTime);
            holder.tvFinishedTime.setText(item.CompleteTime);

            holder.tvRepairType.setText(item.GzClass);
            holder.tvRepairReason.setText(item.GzFX);
            holder.tvRepairDes.setText(item.CompleteRemark);

            // Joins the replaced parts' names, each followed by two spaces, e.g. names P and Q
            // give "P  Q  ". An empty pjList leaves the text empty.
            StringBuilder temp = new StringBuilder();
            for (GetLisfWxListResult.WxHistoryPjListbean inner : item.pjList) {
                temp.append(inner.PartName + "  ");
            }

            holder.tvRepairChangePart.setText(temp.toString());

            holder.tvRepairAppUserName.setText(item.PjUserName);
            holder.tvRepairAppTime.setText(item.PjTime);

            holder.rbar1.setStar(item.Score2);
            holder.rbar2.setStar(item.Score1);

            holder.tvDes.setText(item.PjRemark);

            // A new PhotoAdapter is created on every bind, so a recycled row never keeps the
            // previous record's pictures.
            holder.recyclePhoto.setAdapter(new PhotoAdapter(item.wxPicList));
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }
}

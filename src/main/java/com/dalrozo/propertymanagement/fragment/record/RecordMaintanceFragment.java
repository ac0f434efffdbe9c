/*
 * Lists the maintenance records for one lift, whose id comes from the fragment arguments, page by
 * page. onRefresh reloads page 1 and replaces the list. onLoadMore asks for the page after pageNum
 * and appends it, and the server's HasMore flag decides whether more pages can be requested. Each
 * record row shows its details and a count of normal or abnormal items, which opens the record's
 * detail fragment. The row also holds a horizontal strip of photos that opens a full-screen pager.
 * swipeTarget, swipeToLoadLayout, PAGESIZE, stopRefresh and checkEmpty come from
 * RecycleFragmentWithTitle.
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
import com.dalrozo.propertymanagement.fragment.maintencance.MaintenanceDetaildetail;
import com.dalrozo.propertymanagement.model.UserModelItf;
import com.dalrozo.propertymanagement.network.MaintenanceApi;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.maintenance.GetHistoryWbDataResult;
import com.dalrozo.propertymanagement.thirdlibrary.ImageLoaderProxy;

import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPagerActivity;

public class RecordMaintanceFragment extends RecycleFragmentWithTitle {
    /**
     * Number of the last page loaded successfully. It is reset to 1 on refresh and raised only
     * after a load-more succeeds, so a failed load-more asks for the same page again. Example:
     * after a refresh it is 1, load-more requests 2, and success sets it to 2.
     */
    private volatile int pageNum = 1;
    private MyAdapter adapter;
    /**
     * Rows for MyAdapter; refresh clears and refills it, load-more appends to it.
     */
    private List<GetHistoryWbDataResult.WbHistoryItem> data = new ArrayList<>();
    private String liftId;

    public static RecordMaintanceFragment newInstance(String liftId) {
        Bundle args = new Bundle();
        // The key "liftID" must match the one read back in onViewCreated.
        args.putString("liftID", liftId);
        RecordMaintanceFragment fragment = new RecordMaintanceFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleStr("保养记录");
        setPopOrFinish();
        // getArguments() is only non-null when the fragment was built through newInstance.
        liftId = getArguments().getString("liftID");
        swipeTarget.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        adapter = new MyAdapter();
        swipeTarget.setAdapter(adapter);
        // The layout manager and adapter are attached before this first load, so the success
        // callback can notify the adapter straight away.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Set before the request is built, so page 1 is always the one fetched.
        pageNum = 1;
        addToList(MaintenanceApi.GetHistoryWbDataByLift(UserModelItf.getInstance().getUserId(), liftId, pageNum, PAGESIZE).subscribeWith(new MyDisposableSubscriber<GetHistoryWbDataResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                toast(baseResult.des);
                stopRefresh();
                // The error view is shown only when a refresh fails; a failed load-more keeps the
                // rows already shown.
                swipeTarget.showError();
            }

            @Override
            public void onSuccess(GetHistoryWbDataResult getHistoryWbDataResult) {
                stopRefresh();
                data.clear();

                // Whether load-more is allowed follows each response's HasMore flag, so the final
                // page switches it off.
                swipeToLoadLayout.setLoadMoreEnabled(getHistoryWbDataResult.HasMore);

                data.addAll(getHistoryWbDataResult.WbHistoryList);
                adapter.notifyDataSetChanged();
                // The empty state is checked only after a refresh, because load-more only ever
                // adds rows to a list that already has some.
                checkEmpty(data, swipeTarget);
            }
        }));
    }

    @Override
    public void onLoadMore() {
        // Asks for pageNum + 1 without changing pageNum, which is advanced only in onSuccess.
        addToList(MaintenanceApi.GetHistoryWbDataByLift(UserModelItf.getInstance().getUserId(), liftId, pageNum + 1, PAGESIZE).subscribeWith(new MyDisposableSubscriber<GetHistoryWbDataResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                toast(baseResult.des);
                stopRefresh();
            }

            @Override
            public void onSuccess(GetHistoryWbDataResult getHistoryWbDataResult) {
                stopRefresh();
                pageNum++;

                swipeToLoadLayout.setLoadMoreEnabled(getHistoryWbDataResult.HasMore);

                data.addAll(getHistoryWbDataResult.WbHistoryList);
                adapter.notifyDataSetChanged();
            }
        }));
    }

    class PhotoVH extends RecyclerView.ViewHolder {
        ImageView iv;

        public PhotoVH(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
        }
    }

    class PhotoAdapter extends RecyclerView.Adapter<PhotoVH> {
        /**
         * May be null, in which case getItemCount reports 0 and the strip stays empty.
         */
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
            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the tapped position together with the whole url list, so the pager
                    // opens on the photo that was tapped and can swipe through the rest.
                    PhotoPagerActivity.startMySelf(getHostActivity(), holder.getAdapterPosition(), urls, false);
                }
            });
        }

        @Override
        public int getItemCount() {
            return urls != null ? urls.size() : 0;
        }
    }

    private class VH extends RecyclerView.ViewHolder {
        private TextView tvLiftAddress;
        private TextView tvLiftType;
        private TextView tvLiftDoTime;
        private TextView tvLiftMember;
        private TextView tvCompany;
        private LinearLayout llPhoto;
        private RecyclerView recyclePhoto;
        private TextView tvResultOk;
        private TextView tvResultError;
        private TextView tvGoDetail;

        public VH(View itemView) {
            super(itemView);
            tvLiftAddress = (TextView) itemView.findViewById(R.id.tv_lift_address);
            tvLiftType = (TextView) itemView.findViewById(R.id.tv_lift_type);
            tvLiftDoTime = (TextView) itemView.findViewById(R.id.tv_lift_do_time);
            tvLiftMember = (TextView) itemView.findViewById(R.id.tv_lift_member);
            tvCompany = (TextView) itemView.findViewById(R.id.tv_company);
            llPhoto = (LinearLayout) itemView.findViewById(R.id.ll_photo);
            recyclePhoto = (RecyclerView) itemView.findViewById(R.id.recycle_photo);
            tvResultOk = (TextView) itemView.findViewById(R.id.tv_result_ok);
            tvResultError = (TextView) itemView.findViewById(R.id.tv_result_error);
            tvGoDetail = (TextView) itemView.findViewById(R.id.tv_go_detail);
        }
    }

    private class MyAdapter extends RecyclerView.Adapter<VH> {
        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_record_maintance, parent, false));
        }

        @Override
        public void onBindViewHolder(final VH holder, int position) {
            // The item is final so the click listeners below can capture it.
            final GetHistoryWbDataResult.WbHistoryItem item = data.get(holder.getAdapterPosition());
            // Label built from project name, address and internal number; the same text is passed
            // as the detail fragment's title below.
            holder.tvLiftAddress.setText(item.YzName + item.Address + item.InternalNum + "号梯");
            holder.tvLiftType.setText(item.WbType);
            holder.tvLiftDoTime.setText(item.WbTime);
            holder.tvLiftMember.setText(item.WbPersonName);
            holder.tvCompany.setText(item.WbUnitName);

            // A record with any abnormal items shows only the abnormal count. Otherwise only the
            // normal count is shown. Example: AbNormalItemCount 2 shows "2项异常 >" and hides the
            // normal link, while 0 shows the NormalItemCount link instead.
            if (item.AbNormalItemCount > 0) {
                holder.tvResultError.setText(item.AbNormalItemCount + "项异常 >");
                holder.tvResultError.setVisibility(View.VISIBLE);
                holder.tvResultOk.setVisibility(View.GONE);
            } else {
                holder.tvResultOk.setText(item.NormalItemCount + "项正常 >");
                holder.tvResultOk.setVisibility(View.VISIBLE);
                holder.tvResultError.setVisibility(View.GONE);
            }

            holder.tvResultOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the detail fragment for this record, keyed by its WbGuid.
                    start(MaintenanceDetaildetail.newInstance(item.WbGuid, item.YzName + item.Address + item.InternalNum + "号梯"));
                }
            });

            holder.tvResultError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // performClick runs the normal link's listener even while that view is GONE,
                    // so both links open the same detail screen.
                    holder.tvResultOk.performClick();
                }
            });

            // A new PhotoAdapter is set on every bind, so a recycled row never shows photos from
            // its previous record.
            holder.recyclePhoto.setAdapter(new PhotoAdapter(item.wbPicList));
            holder.recyclePhoto.setLayoutManager(new LinearLayoutManager(getHostActivity(), LinearLayoutManager.HORIZONTAL, false));
            // Nested scrolling is turned off so the inner horizontal list does not take part in
            // the outer list's vertical scrolling.
            holder.recyclePhoto.setNestedScrollingEnabled(false);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }
}

/*
 * Shows the item-by-item results of one maintenance record. The record guid and lift address come
 * from arguments, and the address becomes the title. fetchData requests the items for the current
 * user and that guid. On success, the response is kept in the result field, which both bindData
 * and DetailAdapter read. The adapter lists each item's name and result with a status colour, and
 * two counters show the normal and abnormal totals. A server failure only shows a toast.
 */
package com.dalrozo.propertymanagement.fragment.maintencance;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.model.UserModelItf;
import com.dalrozo.propertymanagement.network.MaintenanceApi;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.maintenance.GetWbItemDetialResult;

/**
 * 我的 我的维保--详情
 */

public class MaintenanceDetaildetail extends BaseFragment {

    /**
     * Bundle key for the record guid, written by newInstance and read in onViewCreated.
     */
    private static final String WBGUID = "LIFTID";
    private static final String LIFTADDRESS = "liftAddress";
    private RecyclerView recycle;

    private String WbGuid;
    private String liftAddress;
    private TextView tvError, tvOk;
    /**
     * Last successful response, null until onSuccess runs. DetailAdapter reads it directly, so the
     * adapter is only attached after it is set.
     */
    GetWbItemDetialResult result;

    public static MaintenanceDetaildetail newInstance(String WbGuid, String liftAddress) {
        Bundle args = new Bundle();
        args.putString(WBGUID, WbGuid);
        args.putString(LIFTADDRESS, liftAddress);
        MaintenanceDetaildetail fragment = new MaintenanceDetaildetail();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_detail_detail;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setPopOrFinish();
        WbGuid = getArguments().getString(WBGUID);
        liftAddress = getArguments().getString(LIFTADDRESS);
        setTitleStr(liftAddress);

        tvOk = findViewById(R.id.tv_ok);
        tvError = findViewById(R.id.tv_error);
        recycle = findViewById(R.id.recycle);
        // Called after the views are found, because onSuccess writes into recycle and the two
        // counters.
        fetchData();
    }

    private void fetchData() {
        addToList(MaintenanceApi.GetWbDetialItemByWbGuid(UserModelItf.getInstance().getUserId(), WbGuid).
                subscribeWith(new MyDisposableSubscriber<GetWbItemDetialResult>(getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        toast(baseResult.des);
                    }

                    @Override
                    public void onSuccess(final GetWbItemDetialResult data) {
                        // Stored before bindData, since the adapter's methods dereference result.
                        result = data;
                        // Vertical list. The layout manager is only set once a response arrives.
                        recycle.setLayoutManager(new LinearLayoutManager(getHostActivity()));
                        bindData();
                    }
                }));
    }

    private void bindData() {
        // A fresh adapter is attached on every bind instead of notifying an existing one.
        recycle.setAdapter(new DetailAdapter());
        // Each count is prefixed to a fixed label; NormalItemCount 12 shows 12项正常.
        tvOk.setText(result.NormalItemCount + "项正常");
        tvError.setText(result.AbNormalItemCount + "项异常");
    }

    class DetailAdapter extends RecyclerView.Adapter<DetailVH> {

        @Override
        public DetailVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DetailVH(LayoutInflater.from(getHostActivity()).
                    inflate(R.layout.adapter_detail_detail, parent, false));
        }

        @Override
        public void onBindViewHolder(DetailVH holder, int position) {
            // Index straight into the stored response's item list.
            GetWbItemDetialResult.WbItem item = result.WbItemList.get(position);
            holder.tvType.setText(item.MXName);
            holder.tvStatus.setText(item.MXResult);
            // Colour is picked by substring. With an empty or null result, no colour call is made.
            if (!TextUtils.isEmpty(item.MXResult)) {
                // This check runs first, so text containing both characters gets the primary
                // colour.
                if (item.MXResult.contains("正")) {
                    holder.tvStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
                } else if (item.MXResult.contains("异")) {
                    holder.tvStatus.setTextColor(getResources().getColor(R.color.text_pink));
                } else {
                    holder.tvStatus.setTextColor(getResources().getColor(R.color.textcolor_normal));
                }
            }
        }

        @Override
        public int getItemCount() {
            // A null item list counts as zero rows, rather than failing.
            return result.WbItemList != null ? result.WbItemList.size() : 0;
        }
    }


    /**
     * Holds the name and status views of one result row.
     */
    class DetailVH extends RecyclerView.ViewHolder {
        TextView tvType, tvStatus;

        public DetailVH(View view) {
            super(view);
            tvType = view.findViewById(R.id.tv_type);
            tvStatus = view.findViewById(R.id.tv_status);
        }
    }
}

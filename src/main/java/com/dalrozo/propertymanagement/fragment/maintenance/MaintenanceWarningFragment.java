/*
 * Shows a maintenance reminder screen for one lift, built from a single server response. The
 * fragment is created with a gzGuid string in its arguments and reads it back in onViewCreated. It
 * then wires the header and list views and requests warning data through LiftStatusApi. On
 * success, bindData fills the header text and refills warnList, then notifies SumAdapter. The
 * adapter draws each entry in a VHSum row and uses setTextColor to tint the rank text. warnList is
 * the state shared between the network callback and the adapter, so it must be updated before the
 * adapter is notified.
 */
package com.dalrozo.propertymanagement.fragment.maintenance;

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
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.network.LiftStatusApi;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.liftstatus.GetLiftWbWarnResult;
import com.dalrozo.propertymanagement.network.result.liftstatus.WarnDataBaen;

import java.util.ArrayList;
import java.util.List;

public class MaintenanceWarningFragment extends BaseFragment {


    /**
     * This is the backing list for SumAdapter. It is cleared and refilled in place rather than
     * reassigned, because the adapter reads this same field.
     */
    private List<WarnDataBaen> warnList = new ArrayList<>();
    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivRight;
    private TextView tvLiftAddress;
    private TextView tvLiftCode;
    private TextView tvMonitorId;
    private TextView tvTimes;
    private RecyclerView recycle;
    private SumAdapter sumAdapter;
    private String gzGuid;
    private static final String GZGUID = "GZGUID";

    /**
     * Stores gzGuid in the arguments bundle under GZGUID. onViewCreated reads it back from
     * getArguments(), so this factory is the expected way to create the fragment.
     */
    public static MaintenanceWarningFragment newInstance(String gzGuid) {
        Bundle bundle = new Bundle();
        bundle.putString(GZGUID,gzGuid);
        MaintenanceWarningFragment fragment = new MaintenanceWarningFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_maintance_warning;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This value comes from the bundle set in newInstance and is the only input to the request
        // below.
        gzGuid = getArguments().getString(GZGUID);
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        ivRight = (ImageView) findViewById(R.id.iv_right);
        tvLiftAddress = (TextView) findViewById(R.id.tv_lift_address);
        tvLiftCode = (TextView) findViewById(R.id.tv_lift_code);
        tvMonitorId = (TextView) findViewById(R.id.tv_monitor_id);
        tvTimes = (TextView) findViewById(R.id.tv_times);
        recycle = (RecyclerView) findViewById(R.id.recycle);
        setPopOrFinish();
        setTitleStr("保养提醒");

        // The adapter is attached before the request starts, so bindData can notify it whenever
        // the response arrives. Until then the list shows no rows, because warnList is empty.
        recycle.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        sumAdapter = new SumAdapter();
        recycle.setAdapter(sumAdapter);

        // The subscription is passed to addToList, and the subscriber gets the dialog controller
        // from getDialogController().
        addToList(LiftStatusApi.GetLiftWbWarn(gzGuid)
                .subscribeWith(new MyDisposableSubscriber<GetLiftWbWarnResult>(getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        // A server-side failure only shows the response's des message as a toast.
                        // The header and list keep whatever they showed before.
                        toast(baseResult.des);

                    }

                    @Override
                    public void onSuccess(final GetLiftWbWarnResult object) {
                        bindData(object);
                    }
                }));

    }

    private void bindData(GetLiftWbWarnResult object) {
        // Address and InternalNum are joined with no separator before the lift suffix. For
        // example, "Block A" and "3" give "Block A3号梯".
        tvLiftAddress.setText(object.Address + object.InternalNum + "号梯");
        tvLiftCode.setText(object.RegisterCode);
        tvMonitorId.setText(object.WatchDevice);
        tvTimes.setText(object.NextWbDate);

        // Clearing before addAll replaces the rows instead of appending to them. A repeated
        // response therefore does not duplicate entries.
        warnList.clear();
        warnList.addAll(object.WarnList);
        sumAdapter.notifyDataSetChanged();
    }

    private class SumAdapter extends RecyclerView.Adapter<VHSum> {


        @Override
        public VHSum onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VHSum(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_waring_lift, parent, false));
        }

        @Override
        public void onBindViewHolder(VHSum holder, int position) {
            // Looks up the entry with the holder's adapter position rather than the position
            // argument.
            WarnDataBaen warnDataBaen = warnList.get(holder.getAdapterPosition());
            holder.tvAddress.setText(warnDataBaen.GzType);
            // Rank and code are joined without a separator, so rank "S" and code "101" show as
            // "S101". The same rank then picks the text colour below.
            holder.tvAction.setText(warnDataBaen.GzRank + warnDataBaen.GzCode);
            holder.tvTime.setText(warnDataBaen.ReceiveTime);
            setTextColor(holder.tvAction,warnDataBaen.GzRank);
        }


        @Override
        public int getItemCount() {
            return warnList.size();
        }
    }

    // Colours the warning text by its rank code; unknown or empty ranks leave the colour unchanged
    private void setTextColor(TextView tvAction, String gzRank) {
        if (!TextUtils.isEmpty(gzRank)) {
            if (gzRank.equals("S")) {
                tvAction.setTextColor(getHostActivity().getResources().getColor(R.color.colorFF7B88));
            } else if (gzRank.equals("E")) {
                tvAction.setTextColor(getHostActivity().getResources().getColor(R.color.colorFFCD21));
            } else if (gzRank.equals("U")) {
                // Ranks "U" and "I" share the same light gray. Only "S" and "E" get distinct
                // colours.
                tvAction.setTextColor(getHostActivity().getResources().getColor(R.color.commonTextGrayLight));
            } else if (gzRank.equals("I")) {
                tvAction.setTextColor(getHostActivity().getResources().getColor(R.color.commonTextGrayLight));
            }
        }
    }

    /**
     * Caches the views of one adapter_waring_lift row, so onBindViewHolder sets text without
     * repeating the lookups.
     */
    private class VHSum extends RecyclerView.ViewHolder {
        private TextView tvAddress;
        private TextView tvAction;
        private TextView tvTime;
        private LinearLayout llContainer;

        public VHSum(View itemView) {
            super(itemView);
            llContainer = (LinearLayout) itemView.findViewById(R.id.ll_container);
            tvAddress = (TextView) itemView.findViewById(R.id.tv_address);
            tvAction = (TextView) itemView.findViewById(R.id.tv_action);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}

/*
 * Shows the details of a single fault warning. A caller builds the fragment with newInstance,
 * which stores the warning id in the arguments bundle. onViewCreated reads that id back, looks up
 * the header and detail views, sets the title, and then requests the warning detail from
 * LiftStatusApi. On success, eight text views are filled from the result's fields. On a server
 * failure, only the result's description is shown as a toast and the views keep their layout
 * defaults.
 */
package com.dalrozo.propertymanagement.fragment.status;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.network.LiftStatusApi;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.liftstatus.GetLiftGzWarnDetailResult;

public class FaultWarningDetailFragment extends BaseFragment {

    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivRight;
    private LinearLayout llL1;
    private TextView tvLiftAddress;
    private TextView tvLiftId;
    private TextView tvMonitorId;
    private TextView tvWarningType;
    private TextView tvWarningCode;
    private TextView tvWarningCodeDetail;
    private TextView tvDealWith;
    private TextView tvSuggest;

    private String warningId;

    /**
     * Bundle key shared by newInstance, which writes the id, and onViewCreated, which reads it
     * back.
     */
    private static final String WARNINGID = "WARNINGID";

    /**
     * The id travels in the arguments bundle rather than a field, so it is still there when
     * Android recreates the fragment through its no-argument constructor.
     */
    public static FaultWarningDetailFragment newInstance(String warningId){
        Bundle args = new Bundle();
        args.putString(WARNINGID,warningId);
        FaultWarningDetailFragment fragment = new FaultWarningDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_warning_detail;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment must be created through newInstance; otherwise getArguments has no bundle
        // to read here.
        warningId = getArguments().getString(WARNINGID);

        ivLeft = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        ivRight = (ImageView) findViewById(R.id.iv_right);
        llL1 = (LinearLayout) findViewById(R.id.ll_l1);
        tvLiftAddress = (TextView) findViewById(R.id.tv_lift_address);
        tvLiftId = (TextView) findViewById(R.id.tv_lift_id);
        tvMonitorId = (TextView) findViewById(R.id.tv_monitor_id);
        tvWarningType = (TextView) findViewById(R.id.tv_warning_type);
        tvWarningCode = (TextView) findViewById(R.id.tv_warning_code);
        tvWarningCodeDetail = (TextView) findViewById(R.id.tv_warning_code_detail);
        tvDealWith = (TextView) findViewById(R.id.tv_deal_with);
        tvSuggest = (TextView) findViewById(R.id.tv_suggest);

        setPopOrFinish();
        setTitleStr("故障预警详情");

        // The request starts only after every view has been found, because the success callback
        // writes straight into those fields. The subscription is handed to addToList instead of
        // being kept in a field.
        addToList(LiftStatusApi.GetLiftGzWarnDetail(warningId).subscribeWith(new MyDisposableSubscriber<GetLiftGzWarnDetailResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                toast(baseResult.des);
            }

            @Override
            public void onSuccess(GetLiftGzWarnDetailResult getLiftGzWarnDetailResult) {
                // Each result field maps to one view, for example GzMean fills the code-meaning
                // view and GzSuggest the suggestion view, so renaming a result field means
                // updating exactly one line here.
                tvLiftAddress.setText(getLiftGzWarnDetailResult.Address);
                tvLiftId.setText(getLiftGzWarnDetailResult.RegisterCode);
                tvMonitorId.setText(getLiftGzWarnDetailResult.WatchDevice);
                tvWarningType.setText(getLiftGzWarnDetailResult.GzType);
                tvWarningCode.setText(getLiftGzWarnDetailResult.GzCode);
                tvWarningCodeDetail.setText(getLiftGzWarnDetailResult.GzMean);
                tvDealWith.setText(getLiftGzWarnDetailResult.GzWay);
                tvSuggest.setText(getLiftGzWarnDetailResult.GzSuggest);
            }
        }));
    }
}

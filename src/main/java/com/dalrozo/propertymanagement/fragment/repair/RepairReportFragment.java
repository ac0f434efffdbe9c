/*
 * Lets the user report a fault on one lift by ticking any of six checkbox categories and adding an
 * optional remark. On submit, collectCheckedItem joins the ticked labels into a comma-separated
 * string. If that string is empty, submission stops with a prompt; otherwise RepairApi.DtbBzRemark
 * sends the user id, lift id, labels and remark. A zero status posts RepairLiftRefresh with the
 * lift id on EventBus and then leaves the screen, either by popping back or by finishing the host
 * activity. The fragment is registered on EventBus in onResume and unregistered in onStop.
 */
package com.dalrozo.propertymanagement.fragment.repair;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.core.EventTag;
import com.dalrozo.propertymanagement.core.MyEvent;
import com.dalrozo.propertymanagement.model.UserModelItf;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.RepairApi;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.repair.DtbBzRemarkResult;
import com.dalrozo.propertymanagement.util.logger.MyLog;

import org.greenrobot.eventbus.EventBus;

/**
 * 故障报修
 */

public class RepairReportFragment extends BaseFragment {
    /**
     * Stores the lift id under LIFTID, where onViewCreated reads it back, so instances are
     * expected to come from this factory.
     */
    public static RepairReportFragment newInstance(String liftId) {
        Bundle args = new Bundle();
        args.putString(LIFTID, liftId);
        RepairReportFragment fragment = new RepairReportFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private static final String LIFTID = "LIFTID";
    private CheckBox checkBox1;
    private CheckBox checkBox2;
    private CheckBox checkBox3;
    private CheckBox checkBox4;
    private CheckBox checkBox5;
    private CheckBox checkBox6;
    private EditText etRemark; //抱怨框
    private Button btnSubmit;
    private String liftId;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_repair_report;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The check prevents a second registration when onResume runs again, since EventBus throws
        // if a subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the registration in onResume, so events reach this fragment only between
        // resume and stop.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleStr("故障报修");
        setPopOrFinish(); //设置返回键
        // getArguments must not be null here, so a fragment built without newInstance would fail
        // at this point.
        liftId = getArguments().getString(LIFTID);
        checkBox1 = (CheckBox) findViewById(R.id.cb_repair_1);
        checkBox2 = (CheckBox) findViewById(R.id.cb_repair_2);
        checkBox3 = (CheckBox) findViewById(R.id.cb_repair_3);
        checkBox4 = (CheckBox) findViewById(R.id.cb_repair_4);
        checkBox5 = (CheckBox) findViewById(R.id.cb_repair_5);
        checkBox6 = (CheckBox) findViewById(R.id.cb_repair_6);
        etRemark = (EditText) findViewById(R.id.et_remark);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String cbParams = collectCheckedItem();
                // At least one box must be ticked, because an empty label string means nothing was
                // chosen.
                if (TextUtils.isEmpty(cbParams)) {
                    toast("请选择至少一项故障");
                    return;
                }
                MyLog.d("cbParams = " + cbParams);
                // The progress bar is closed in both callbacks, on success and on server failure.
                startProgressBar("提交报修中...");

                // The remark is trimmed and may be empty; it is sent as it is.
                String remark = etRemark.getText().toString().trim();

                addToList(RepairApi.DtbBzRemark(UserModelItf.getInstance().getUserId(),
                        liftId, cbParams, remark)
                        .subscribeWith(new MyDisposableSubscriber<DtbBzRemarkResult>
                                (RepairReportFragment.this.getDialogController()) {
                            @Override
                            public void onServerFail(BaseResult baseResult) {
                                closePrograssBar();
                                toast(baseResult.des);
                            }

                            @Override
                            public void onSuccess(DtbBzRemarkResult result) {
                                closePrograssBar();
                                // Only status 0 counts as success; any other status closes the
                                // progress bar with no message and leaves the screen open.
                                if (result != null && result.status == 0) {
                                    toast("已提交报修");
                                    // The lift id is carried on the event so that listeners can
                                    // refresh the lift that was just reported.
                                    EventBus.getDefault().post(new MyEvent(EventTag.RepairLiftRefresh, RepairReportFragment.this.liftId));
                                    // Pops back when a previous fragment exists in this stack;
                                    // otherwise this is the activity's only screen, so the
                                    // activity is finished.
                                    if (getPreFragment() != null) {
                                        pop();
                                    } else {
                                        getHostActivity().finish();
                                    }
                                }

                            }
                        }));

            }
        });
    }

    /**
     * Prefixes each ticked label with a comma, in box order, and then drops the first comma. For
     * example, with boxes 2 and 5 ticked and labeled A and B, the string becomes ",A,B" and then
     * "A,B"; with none ticked, the result is "".
     */
    private String collectCheckedItem() {
        String cbParmas = (checkBox1.isChecked() ? "," + checkBox1.getText().toString() : "") +
                (checkBox2.isChecked() ? "," + checkBox2.getText().toString() : "") +
                (checkBox3.isChecked() ? "," + checkBox3.getText().toString() : "") +
                (checkBox4.isChecked() ? "," + checkBox4.getText().toString() : "") +
                (checkBox5.isChecked() ? "," + checkBox5.getText().toString() : "") +
                (checkBox6.isChecked() ? "," + checkBox6.getText().toString() : "");
        // replaceFirst treats its argument as a regex, but a comma has no special meaning there.
        // When any box is ticked, the first comma is always the leading one.
        return cbParmas.replaceFirst(",", "");
    }
}

/*
 * Shows one rescue order for a trapped-passenger fault, lets the user choose the rescuers and a
 * count, and submits the completed rescue. onViewCreated reads the fault id from the arguments,
 * binds the views and starts two independent requests. fetchData loads the fault details, which
 * bindData displays and keeps in result. getUserInfo adds the logged-in user to wbUserList. That
 * list is displayed by showData and handed to the member-change screen. Its replacement comes back
 * as a TrappedFragmentChangeMember event. submit sends the list together with the remark and
 * count.
 */
package com.dalrozo.propertymanagement.fragment.trapped;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.core.EventTag;
import com.dalrozo.propertymanagement.core.MyEvent;
import com.dalrozo.propertymanagement.fragment.repair.RequestForRepairFragment;
import com.dalrozo.propertymanagement.fragment.work.ChangeMaintanceMemberFragment;
import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.network.LiftStatusApi;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.RetrofitHolder;
import com.dalrozo.propertymanagement.network.WorkApi;
import com.dalrozo.propertymanagement.network.request.SubmitKrSaveRequest;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.liftstatus.GetKrInfoResult;
import com.dalrozo.propertymanagement.network.result.user.UserInfoResult;
import com.dalrozo.propertymanagement.network.result.work.GetWbUserListResult;
import com.dalrozo.propertymanagement.util.common.DateUtil;
import com.dalrozo.propertymanagement.view.AmountView;

import java.util.ArrayList;
import java.util.Date;

public class WorkTrappedDetailFragment extends BaseFragment {

    /**
     * Argument key that newInstance writes the id under and onViewCreated reads it back from.
     */
    private static final String LIFTID = "LIFTID";

    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivRight;
    private NestedScrollView swipeTarget;
    private LinearLayout llL1;
    private TextView tvLiftAddress;
    private TextView tvLiftId;
    private TextView tvMonitorId;
    private TextView tvLiftDoTime;
    private TextView tvTrapSum;
    private TextView tvErrorDes;
    private LinearLayout llL2;
    private TextView tvNames;
    private TextView tvTime;
    private TextView tvAdd;
    private LinearLayout llL3;
    private AmountView etAmount;
    private EditText et;
    private TextView tvAddRepair;
    private TextView tvSubmit;

    /**
     * Serves both as the id argument to getKrInfo and as GzGuid in the submit request.
     */
    private String liftid;
    /**
     * Fault details from the last successful fetchData; stays null until then, which the repair
     * button checks.
     */
    private GetKrInfoResult result;
    /**
     * Current rescuers. Starts empty, gains the logged-in user when getUserInfo succeeds, and is
     * replaced wholesale by the member-change event.
     */
    private ArrayList<GetWbUserListResult.WbUserItem> wbUserList = new ArrayList<>();

    /**
     * Starts at 1 until the amount view reports a change; submit sends it as a string, so 3
     * becomes "3".
     */
    private int count = 1;

    /**
     * Creates the fragment with the id in its arguments, since onViewCreated reads it from there.
     */
    public static WorkTrappedDetailFragment newInstance(String liftId) {
        Bundle args = new Bundle();
        args.putString(LIFTID, liftId);
        WorkTrappedDetailFragment fragment = new WorkTrappedDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_work_trapped_detail;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Relies on arguments being set, which newInstance always does.
        liftid = getArguments().getString(LIFTID);


        setSwipeBackEnable(false);
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        ivRight = (ImageView) findViewById(R.id.iv_right);
        swipeTarget = (NestedScrollView) findViewById(R.id.swipe_target);
        llL1 = (LinearLayout) findViewById(R.id.ll_l1);
        tvLiftAddress = (TextView) findViewById(R.id.tv_lift_address);
        tvLiftId = (TextView) findViewById(R.id.tv_lift_id);
        tvMonitorId = (TextView) findViewById(R.id.tv_monitor_id);
        tvLiftDoTime = (TextView) findViewById(R.id.tv_lift_do_time);
        tvTrapSum = (TextView) findViewById(R.id.tv_trap_sum);
        tvErrorDes = (TextView) findViewById(R.id.tv_error_des);
        llL2 = (LinearLayout) findViewById(R.id.ll_l2);
        tvNames = (TextView) findViewById(R.id.tv_names);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvAdd = (TextView) findViewById(R.id.tv_add);
        llL3 = (LinearLayout) findViewById(R.id.ll_l3);
        etAmount = (AmountView) findViewById(R.id.amount_mine);
        et = (EditText) findViewById(R.id.et);
        tvAddRepair = (TextView) findViewById(R.id.tv_add_repair);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);

        // Keeps count equal to the amount view's value so submit can read it without querying the
        // view.
        etAmount.setOnAmountChangeListener((view1, amount) -> count = amount);

        tvSubmit.setOnClickListener(v -> submit());

        setTitleStr("救援单");
        // Posts the refresh event before popping so the work list updates its state on return.
        ivLeft.setOnClickListener(v -> {
            postEvent(EventTag.RefreshWorkFragmentState);
            pop();
        });

        // Serialises the loaded fault result for the repair form. If tapped before fetchData
        // succeeds, result is null and the tap is ignored.
        tvAddRepair.setOnClickListener(v -> {
            if (result == null) {
                return;
            }
            String item = RetrofitHolder.getGsonInstance().toJson(result);
            start(RequestForRepairFragment.newInstance(item, result.getYzName()));
        });


        // Passes the current rescuer ids so the member screen can show them. The chosen list comes
        // back through onMainThreadEvent, not as a return value.
        tvAdd.setOnClickListener(v -> {

            ArrayList<String> userIds = new ArrayList<>();

            for (GetWbUserListResult.WbUserItem item : wbUserList) {
                userIds.add(item.UserID);
            }
            start(ChangeMaintanceMemberFragment.newInstance(userIds, EventTag.TrappedFragmentChangeMember));
        });

        // fetchData and getUserInfo run independently and may finish in either order; bindData and
        // showData write to different views.
        fetchData();


        // Turns the user info into a pre-checked rescuer entry, carrying the signature image URL,
        // user name and id.
        UserModel.getInstance().getUserInfo().subscribeWith(new MyDisposableSubscriber<UserInfoResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                toast(baseResult.des);
            }

            @Override
            public void onSuccess(UserInfoResult userInfoResult) {
                GetWbUserListResult.WbUserItem item = new GetWbUserListResult.WbUserItem();
                item.checked = true;
                item.QmImgUrl = userInfoResult.Dzqm;
                item.UserName = userInfoResult.UserName;
                item.UserID = userInfoResult.UserID;
                wbUserList.add(item);
                showData();
            }
        });


    }

    /**
     * Validates the remark, builds the request from the fields and the rescuer list, and posts it.
     * On success it posts refresh events and returns to the previous screen.
     */
    private void submit() {

        String temp = et.getText().toString().trim();

        // A remark that is empty or whitespace-only after trim blocks submission and shows a
        // toast.
        if (TextUtils.isEmpty(temp)) {
            toast("请填写备注");
        } else {

            SubmitKrSaveRequest request = new SubmitKrSaveRequest();

            request.GzGuid = liftid;
            request.CompleteRemark = temp;
            request.Hsjcrs = "" + count;
            // Clearing first means JyUserID holds exactly the ids currently in wbUserList.
            request.JyUserID.clear();

            ArrayList<String> userIds = new ArrayList<>();
            for (GetWbUserListResult.WbUserItem item : wbUserList) {
                userIds.add(item.UserID);
            }
            request.JyUserID.addAll(userIds);

            startProgressBar("提交中...");
            // The progress bar is closed in both the server-fail and the success paths.
            addToList(WorkApi.SubmitKrSave(request).subscribeWith(new MyDisposableSubscriber<BaseResult>(getDialogController()) {
                @Override
                public void onServerFail(BaseResult baseResult) {
                    toast(baseResult.des);
                    closePrograssBar();
                }

                @Override
                public void onSuccess(BaseResult baseResult) {
                    closePrograssBar();
                    toast("提交成功!");

                    // Both events are posted before popping so other screens can refresh the work
                    // state and the project.
                    postEvent(EventTag.RefreshWorkFragmentState);
                    postEvent(EventTag.ChangeProject);

                    // Pops only when there is a fragment beneath to return to.
                    if (getPreFragment() != null) {
                        pop();
                    }
                }
            }));

        }
    }

    /**
     * Requests the fault details for the current user and this id; success goes to bindData,
     * server failure only shows a toast.
     */
    private void fetchData() {
        addToList(LiftStatusApi.getKrInfo(UserModel.getInstance().getUserId(), liftid).subscribeWith(new MyDisposableSubscriber<GetKrInfoResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                toast(baseResult.des);
            }

            @Override
            public void onSuccess(GetKrInfoResult getKrInfoResult) {
                bindData(getKrInfoResult);
            }
        }));
    }

    /**
     * Stores the result for the repair button and fills the detail views.
     */
    private void bindData(GetKrInfoResult result) {

        this.result = result;

        // Joined with no separators, e.g. YzName "A", Address "B" and InternalNum "3" give
        // "AB3号梯".
        tvLiftAddress.setText(
                result.getYzName()
                .concat(result.getAddress())
                .concat(result.getInternalNum())
                .concat("号梯"));
        tvLiftId.setText(result.getRegisterCode());
        tvMonitorId.setText(result.getWatchDevice());
        tvLiftDoTime.setText(result.getGzTime());
        tvTrapSum.setText(result.getBkrs()+"人");
        tvErrorDes.setText(result.getGzRemark());
        // The displayed time is the moment of binding, formatted from the device clock, not a
        // value from the result.
        tvTime.setText(DateUtil.getSimpleStringFormLong(new Date().getTime()));
    }

    /**
     * Writes every rescuer's name followed by a space, e.g. ["Li", "Wang"] becomes "Li Wang ".
     */
    private void showData() {

        String temp = "";
        for (GetWbUserListResult.WbUserItem item : wbUserList){
            temp += item.UserName + " ";
        }

        tvNames.setText(temp);
    }

    /**
     * Handles the member screen's result; every other tag is ignored after the base handling.
     */
    @Override
    public void onMainThreadEvent(MyEvent noEvent) {
        super.onMainThreadEvent(noEvent);

        switch (noEvent.getTag()) {
            case TrappedFragmentChangeMember:

                // Raw cast that takes the event object to be a list of WbUserItem.
                ArrayList<GetWbUserListResult.WbUserItem> temp = (ArrayList) noEvent.getObject();
                // Clear-then-add replaces the list, dropping the previous rescuers, including the
                // logged-in user if they were not chosen again.
                wbUserList.clear();
                wbUserList.addAll(temp);
                showData();
                break;
            default:
                break;
        }
    }
}

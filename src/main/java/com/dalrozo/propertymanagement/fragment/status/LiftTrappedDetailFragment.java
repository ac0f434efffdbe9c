/*
 * Shows the details of one trapped-passenger rescue record, identified by the guid passed in
 * through the arguments. On view creation it binds the views and wires the monitor and call
 * buttons, then loads the record with getKrInfo; refreshUI fills the text, picture and action area
 * and tags the monitor and call buttons with the result. The record's FinishStatus picks the
 * action button: status 1 opens WorkTrappedDetailFragment, any status other than 1 or 2 accepts
 * the job through setKrStatus, and status 2 hides the action area. Monitor and call work only
 * after a successful load: they ask for camera and audio permission, then start the video or call
 * session from the saved result.
 */
package com.dalrozo.propertymanagement.fragment.status;

import air.ClientService2.CallCommand;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.activity.MainActivity;
import com.dalrozo.propertymanagement.core.BaseActivity;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.core.ToastTool;
import com.dalrozo.propertymanagement.fragment.trapped.WorkTrappedDetailFragment;
import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.model.UserModelItf;
import com.dalrozo.propertymanagement.network.LiftStatusApi;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.liftstatus.GetKrInfoResult;
import com.dalrozo.propertymanagement.thirdlibrary.ImageLoaderProxy;
import com.dalrozo.propertymanagement.util.logger.MyLog;

import java.util.ArrayList;

import io.reactivex.disposables.Disposable;
import me.iwf.photopicker.PhotoPagerActivity;

/**
 * 困人救援详情
 *
 */
public class LiftTrappedDetailFragment extends BaseFragment {
    private static final String TAG = "LiftTrappedDetailFragment";
    /**
     * The keys below tie newInstance to onViewCreated: each value is written under one of these
     * keys and read back under the same one.
     */
    private static final String ARGS_GZGUID = "args_rescure_detail";
    private static final String ARGS_COMPLETE = "ARGS_COMPLETE";
    private static final String ARGS_FROMJPUSH = "ARGS_FROMJPUSH";

    private String gzGuid; // uuid
    private TextView tvLiftAddress;
    private TextView tvRegisterCode;
    private TextView tvLiftID;
    private TextView tvLiftFloor;
    private TextView tvTrapTime;
    private TextView tvTrapSum;
    private TextView tvRescureStaff;
    private TextView tvRescureTime;
    private TextView tvRescureCompleteTime;
    private TextView tvRescureSum;
    private TextView tvDetailDesc;
    private TextView tvRescureDesc;
    private TextView tvToRepair;
    private RelativeLayout rlNoAct;
    private RelativeLayout rlToRepair;
    private RelativeLayout rlMonitor;
    private RelativeLayout rlCall;
    private LinearLayout rlDetailInfo; // 完成信息
    private LinearLayout llRescurePhoto;
    private LinearLayout llAct;
    private ImageView iv_detail;
    private boolean fromJpush;

    /**
     * Set only when getKrInfo returns status 0. The monitor and call listeners read it after their
     * tag check has passed.
     */
    private GetKrInfoResult mResult; // 保存当前数据用于拨号和监控

    /**
     * Builds the fragment without the push flag, so onViewCreated reads ARGS_FROMJPUSH as its
     * default false and the back button uses setPopOrFinish.
     */
    public static LiftTrappedDetailFragment newInstance(String gzGuid, boolean isComplete) {
        Bundle args = new Bundle();
        args.putString(ARGS_GZGUID, gzGuid);
        args.putBoolean(ARGS_COMPLETE, isComplete);
        LiftTrappedDetailFragment fragment = new LiftTrappedDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the two-argument version, but also stores the push flag, which changes what the back
     * button does in onViewCreated.
     */
    public static LiftTrappedDetailFragment newInstance(String gzGuid, boolean isComplete, boolean fromJPUSH) {
        Bundle args = new Bundle();
        args.putString(ARGS_GZGUID, gzGuid);
        args.putBoolean(ARGS_COMPLETE, isComplete);
        args.putBoolean(ARGS_FROMJPUSH, fromJPUSH);
        LiftTrappedDetailFragment fragment = new LiftTrappedDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_trap_rescure_detail;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleStr("救援详情");
        setSwipeBackEnable(false);
        // When the screen was opened from a push message, the left button starts MainActivity and
        // finishes the host activity instead of popping the fragment.
        fromJpush = getArguments().getBoolean(ARGS_FROMJPUSH, false);
        if (fromJpush) {
            findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getHostActivity(), MainActivity.class);
                    startActivity(intent);
                    getHostActivity().finish();
                }
            });
        } else {
            setPopOrFinish();
        }
        gzGuid = getArguments().getString(ARGS_GZGUID);
        // isComplete only controls whether the completion block is shown. It is set by the caller
        // and is independent of the FinishStatus the server returns.
        boolean isComplete = getArguments().getBoolean(ARGS_COMPLETE, false);

        tvLiftAddress = (TextView) findViewById(R.id.tv_lift_address);
        tvRegisterCode = (TextView) findViewById(R.id.tv_register_code);
        tvLiftID = (TextView) findViewById(R.id.tv_lift_id);
        tvLiftFloor = (TextView) findViewById(R.id.tv_lift_floor);
        tvTrapTime = (TextView) findViewById(R.id.tv_detail_trap_time);
        tvTrapSum = (TextView) findViewById(R.id.tv_trap_sum);
        tvDetailDesc = (TextView) findViewById(R.id.tv_detail_desc);
        rlDetailInfo = (LinearLayout) findViewById(R.id.ll_rescure_detail_info_b);
        // A false argument hides the staff, time, count and remark rows, even though refreshUI
        // still fills them.
        rlDetailInfo.setVisibility(isComplete ? View.VISIBLE : View.GONE);
        tvRescureStaff = (TextView) findViewById(R.id.tv_detail_rescure_staff);
        tvRescureTime = (TextView) findViewById(R.id.tv_detail_rescure_time);
        tvRescureCompleteTime = (TextView) findViewById(R.id.tv_detail_rescure_complete_time);
        tvRescureSum = (TextView) findViewById(R.id.tv_detail_rescure_sum);
        tvRescureDesc = (TextView) findViewById(R.id.tv_detail_rescure_desc);
        // 救援图片
        iv_detail = (ImageView) findViewById(R.id.iv_detail);
        llAct = (LinearLayout) findViewById(R.id.ll_act);
        rlNoAct = (RelativeLayout) findViewById(R.id.rl_no_act);
        rlToRepair = (RelativeLayout) findViewById(R.id.rl_to_repair);
        tvToRepair = (TextView) findViewById(R.id.tv_to_repair);
        llRescurePhoto = (LinearLayout) findViewById(R.id.ll_detail_rescure_photo);
        rlMonitor = (RelativeLayout) findViewById(R.id.rl_trap_detail_monitor);
        rlCall = (RelativeLayout) findViewById(R.id.rl_trap_detail_call);
        // The listeners are attached before any data exists. Until refreshUI sets the button tags,
        // a click only shows a "try again later" toast.
        rlMonitor.setOnClickListener(new jumpToMonitorListener());
        rlCall.setOnClickListener(new jumpToCallListener());
        // With an empty or null guid no request is made, so the views stay blank and the monitor
        // and call buttons keep showing the toast.
        if (!TextUtils.isEmpty(gzGuid)) {
            //获取救援详情信息接口
            requestTrapInfo();
        }

    }

    // 获取救援详情信息接口
    private void requestTrapInfo() {
        // The progress bar opened here is closed in each callback below, so a new callback added
        // to this subscriber must close it too.
        startProgressBar("");
        LiftStatusApi.getKrInfo(UserModel.getInstance().getUserId(), gzGuid)
                .subscribe(new MyDisposableSubscriber<GetKrInfoResult>(getDialogController()) {
                    @Override
                    public void onNetWorkFail(Throwable e) {
                        MyLog.e(TAG, "onNetWorkFail!");
                        closePrograssBar();
                    }

                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        closePrograssBar();
                        toast(baseResult.des);
                    }

                    @Override
                    public void onSuccess(final GetKrInfoResult result) {
                        closePrograssBar();
                        if (null != result) {
                            // A non-null result is shown only when status is 0. Any other status
                            // just toasts the server's des text, and mResult keeps its earlier
                            // value.
                            if (result.status == 0) {
                                refreshUI(result);
                                mResult = result;
                            } else {
                                toast(result.des);
                            }
                        } else {
                            MyLog.e(TAG, "GetKrInfoResult Is NULL!");
                        }
                    }
                });
    }

    private void refreshUI(final GetKrInfoResult result) {
        // Posts the update to the UI thread, so it is safe whichever thread the subscriber calls
        // back on.
        getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != result) {
                    // Builds the location text as owner name plus address, then the internal
                    // number with the 号梯 suffix. For example, name A, address B and number 3 give
                    // "AB3号梯"; an empty number adds nothing.
                    String liftName = result.getYzName() + result.getAddress() +
                            (TextUtils.isEmpty(result.getInternalNum()) ? "" : ( result.getInternalNum() + "号梯"));
                    tvLiftAddress.setText(liftName);
                    tvRegisterCode.setText(result.getRegisterCode());
                    tvLiftID.setText(result.getWatchDevice());
                    // Floor and trapped count are joined with their unit suffixes, so a floor of 5
                    // shows as "5层".
                    tvLiftFloor.setText(result.getBklc() + "层");
                    tvTrapSum.setText(result.getBkrs() + "人");
                    tvTrapTime.setText(result.getGzTime());
                    tvDetailDesc.setText(result.getGzRemark());

                    tvRescureStaff.setText(result.getReachManName());
                    tvRescureTime.setText(result.getReachTime());
                    tvRescureCompleteTime.setText(result.getFinishTime());
                    tvRescureSum.setText(result.getHsjcrs() + "人");
                    tvRescureDesc.setText(result.getCompleteRemark());

                    //添加救援图片
                    llAct.setVisibility(View.VISIBLE);
                    // llAct is made visible first so that the status 2 branch below can hide it
                    // again after the picture has been loaded.
                    ImageLoaderProxy.displayChat(getContext(), result.HelpPicUrl, iv_detail);


                    // Status 1 means the job is already accepted, so the no-action view is hidden
                    // and the button opens the work screen. Status 2 means finished and hides the
                    // whole action area. Any other value shows the accept button, which calls
                    // setKrStatus with type 1.
                    if (result.FinishStatus == 1) { // 0 1 已经接单 2 已完成
                        rlNoAct.setVisibility(View.GONE);
                        rlToRepair.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                start(WorkTrappedDetailFragment.newInstance(result.getGzGuid()));
                            }
                        });
                        tvToRepair.setText("继续处理");
                    } else if (result.FinishStatus == 2) {
                        llAct.setVisibility(View.GONE);
                    } else {
                        rlNoAct.setVisibility(View.VISIBLE);
                        rlToRepair.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setKrStatus(result.getGzGuid(), 1);
                            }
                        });
                        tvToRepair.setText("收到去处理");
                    }

                    // Opens a full-screen pager holding only the rescue picture, starting at index
                    // 0.
                    iv_detail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<String> urls = new ArrayList<String>();
                            urls.add(result.HelpPicUrl);
                            PhotoPagerActivity.startMySelf(getHostActivity(), 0, urls, false);
                        }
                    });
                    // 监控和拨号按钮通过 tag 判断数据是否已加载
                    if (null != rlMonitor && null != rlCall) {
                        // The tag acts as the "data loaded" flag that the monitor and call
                        // listeners check before they use mResult.
                        rlMonitor.setTag(result);
                        rlCall.setTag(result);
                    }
                }
            }
        });
    }

    //   设置救援情况
    private void setKrStatus(final String gzGuid, final int KrType) {
        // Reports the rescue state to the server. On success it reloads the details, and for type
        // 1 it also opens the work screen for the same guid.
        startProgressBar("提交中....");
        Disposable d = LiftStatusApi.SetKrStatus(UserModelItf.getInstance().getUserId(),
                gzGuid, KrType)
                .subscribeWith(new MyDisposableSubscriber<BaseResult>(getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult response) {
                        closePrograssBar();
                        toast(response.des);
                    }

                    @Override
                    public void onSuccess(BaseResult response) {
                        closePrograssBar();
                        toast("处理成功!");
                        // Reloading after success brings FinishStatus and the action button in
                        // line with the new state.
                        requestTrapInfo();
                        if (KrType == 1) {
                            start(WorkTrappedDetailFragment.newInstance(gzGuid));
                        }
                    }
                });
        // Hands the subscription to the base fragment's list, where it is kept together with the
        // fragment's other subscriptions.
        addToList(d);
    }
    /**
     * 跳转监控
     */
    private class jumpToMonitorListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag is checked only to see whether data has loaded. The session is then started
            // from mResult, not from the tag.
            if (null != v.getTag() && (v.getTag() instanceof GetKrInfoResult)) {
                // Asks for camera and audio permission before starting a monitoring session.
                requestMyPermissions(mResult, CallCommand.TYPE_MONITOR);
            } else {
                ToastTool.toast("网络初始化中，请稍后重试");
            }
        }
    }

    /**
     * 点击拨号
     */
    private class jumpToCallListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (null != v.getTag() && (v.getTag() instanceof GetKrInfoResult)) {
                // Follows the same path as the monitor listener, but passes TYPE_CALL.
                requestMyPermissions(mResult, CallCommand.TYPE_CALL);
            } else {
                ToastTool.toast("网络初始化中，请稍后重试");
            }
        }
    }


    /**
     * 申请相机和录音权限
     */
    @TargetApi(23)
    private void requestMyPermissions(final GetKrInfoResult data, final String monitorType) {
        ((BaseActivity) getHostActivity()).requestPermission(new BaseActivity.PermissionCallBack() {
            @Override
            public void onSuccess() {
                launchMonitor(data, monitorType);
            }
        }, true,Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO);
    }

    /**
     * 启动监控或拨号
     */
    private void launchMonitor(GetKrInfoResult data, String monitorType) {
        // Builds the same "name + address + number号梯" text that refreshUI shows.
        String internalNum = TextUtils.isEmpty(data.getInternalNum()) ? "" : data.getInternalNum() + "号梯";
        // The call flag is true only for TYPE_CALL; any other type starts a monitor session. The
        // watch device id is trimmed before it is passed on.
        startMonitorVideo(data.getRegisterCode(), (monitorType.equals(CallCommand.TYPE_CALL)),
                data.getYzName() + data.getAddress() + internalNum,
                data.getBrand(), data.getWatchDevice().trim());
    }
}

/*
 * Shows the work screen, which has two states: a list of nearby lifts with a QR scan button, or a
 * card for the lift whose maintenance is under way. Nearby lifts come from Wi-Fi scans. A timer
 * restarts the scan every TIMEDISTANCE seconds, and each broadcast of results sends the BSSIDs to
 * the server and refills the list. That server query happens only while isShowing and
 * isActivtyShowing are both true. A scanned QR text arrives as an event and is parsed into a code
 * for a server lookup. Choosing a lift calls WbStart, saves the working lift in MaintanceModel and
 * opens WorkMaintanceFragment, and checkWorkState then picks which state to show.
 */
package com.dalrozo.propertymanagement.fragment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.activity.SimpleScannerActivity1;
import com.dalrozo.propertymanagement.core.BaseActivity;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.core.MyEvent;
import com.dalrozo.propertymanagement.fragment.work.partmain.WorkMaintanceFragment;
import com.dalrozo.propertymanagement.model.MaintanceModel;
import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.WorkApi;
import com.dalrozo.propertymanagement.network.request.GetLiftListByWifiRequest;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.work.GetLiftInfoByQrCodeResult;
import com.dalrozo.propertymanagement.network.result.work.GetLiftInfoByWifiResult;
import com.dalrozo.propertymanagement.network.result.work.LiftItem;
import com.dalrozo.propertymanagement.util.common.DateUtil;
import com.dalrozo.propertymanagement.util.logger.MyLog;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subscribers.DisposableSubscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Description: 工作界面
 */

public class WorkFragment extends BaseFragment {

    public final static int REQUEST_CODE_SCAN = 10011;
    /**
     * Seconds between the timer's calls to WifiManager.startScan in getWifiList.
     */
    private static final int TIMEDISTANCE = 20;

    /**
     * llState1 holds the nearby list and scan button, and llState2 holds the working-lift card;
     * checkWorkState makes exactly one of them visible.
     */
    private LinearLayout llState1, llLifts, llState2;
    private RecyclerView recycle;
    private MyAdapter adapter;

    private TextView tvScan;
    private TextView tvState2LiftName, tvState2StartTime, tvState2Time, tvContinue, tvComplete;
    /**
     * Holds only the periodic scan timer, kept apart from the addToList network subscriptions, so
     * clearing it stops the timer without cancelling requests.
     */
    private CompositeDisposable scanDisposable = new CompositeDisposable();
    /**
     * Set from onHiddenChanged; both flags start false, so no server query runs until the fragment
     * is shown and the host reports itself visible.
     */
    private boolean isShowing = false;

    private boolean isActivtyShowing = false;
    private WifiManager wifiManager;
    /**
     * Latest Wi-Fi scan results; each refresh clears it and refills it, so entries from older
     * scans do not linger.
     */
    private List<ScanResult> wifiList = new ArrayList<>();
    /**
     * Backing list read directly by MyAdapter; any change must be followed by
     * notifyDataSetChanged.
     */
    private List<LiftItem> LiftInfo = new ArrayList<>();
    /**
     * Registered in onViewCreated and unregistered in onDestroyView, so it only receives results
     * while the view exists.
     */
    private final BroadcastReceiver mWifiScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts that arrive while hidden or while the host is not visible are dropped,
            // even though the timer keeps requesting scans.
            if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION) && isShowing && isActivtyShowing) {
                MyLog.d("SCAN_RESULTS_AVAILABLE_ACTION");
                MyLog.d("action");
                wifiList.clear();
                wifiList.addAll(wifiManager.getScanResults());
                getLiftsFromServerByMac(wifiList);
            }
        }
    };

    public boolean isActivtyShowing() {
        return isActivtyShowing;
    }

    /**
     * Besides storing the flag, re-renders the work state and restarts the timer; with false the
     * timer still restarts, but action() then skips the query.
     */
    public void setActivtyShowing(boolean activtyShowing) {
        this.isActivtyShowing = activtyShowing;
        checkWorkState();
        getWifiList();
    }

    public static WorkFragment newInstance() {
        Bundle args = new Bundle();
        WorkFragment fragment = new WorkFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isShowing = !hidden;
        // Runs on both hide and show; the guard in action() and in the receiver keeps a hidden
        // fragment from querying the server.
        getWifiList();
        checkWorkState();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_work;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setSwipeBackEnable(false);
        llState1 = (LinearLayout) findViewById(R.id.ll_state1);
        llLifts = (LinearLayout) findViewById(R.id.ll_lifts);
        recycle = (RecyclerView) findViewById(R.id.recycle);
        tvScan = (TextView) findViewById(R.id.tv_scan);
        llState2 = (LinearLayout) findViewById(R.id.ll_state2);
        tvState2LiftName = (TextView) findViewById(R.id.tv_state2_lift_name);
        tvState2StartTime = (TextView) findViewById(R.id.tv_state2_start_time);
        tvState2Time = (TextView) findViewById(R.id.tv_state2_time);
        tvContinue = (TextView) findViewById(R.id.tv_continue);
        tvComplete = (TextView) findViewById(R.id.tv_complete);
        tvScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runtime camera permission exists only from API 23; on older versions it is
                // granted at install, so the scanner opens directly.
                if (Build.VERSION.SDK_INT >= 23 &&
                        ContextCompat.checkSelfPermission(getHostActivity(), android.Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED) {
                    requestMyPermissions();
                } else {
                    new IntentIntegrator(getHostActivity()).setCaptureActivity(SimpleScannerActivity1.class).initiateScan();
                }
            }
        });
        // The application context is used to get WifiManager.
        wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Seeds the list with the results already cached by the system before the first broadcast
        // arrives.
        wifiList.addAll(wifiManager.getScanResults());
        // The receiver is registered before startScan so the broadcast for this first scan is not
        // missed.
        getHostActivity().registerReceiver(mWifiScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        wifiManager.startScan();
        recycle.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        adapter = new MyAdapter();
        recycle.setAdapter(adapter);
    }


    /**
     * Only onSuccess is overridden, so the scanner opens only after the permission is granted.
     */
    @TargetApi(23)
    private void requestMyPermissions() {
        ((BaseActivity) getHostActivity()).requestPermission(new BaseActivity.PermissionCallBack() {
            @Override
            public void onSuccess() {
                new IntentIntegrator(getHostActivity()).setCaptureActivity(SimpleScannerActivity1.class).initiateScan();
            }
        }, true, android.Manifest.permission.CAMERA);
    }

    /**
     * Seconds are dropped. For example, 3725 gives hour 1 and min (3725 % 3600) / 60 = 2, so
     * "01小时02分钟". 150 gives "02分钟", 59 gives "00分钟", and zero or negative gives "0分钟".
     */
    public static String formartSecondToTimeWithEnd(long sec) {
        String s;
        if (sec >= 60 * 60) {
            int hour = (int) (sec / (60 * 60));
            int min = (int) ((sec % (3600)) / 60);
            s = String.format("%02d", hour) + "小时" + String.format("%02d", min) + "分钟";
        } else if (sec > 0) {
            int min = (int) (sec / 60);
            s = String.format("%02d", min) + "分钟";
        } else {
            s = "0分钟";
        }
        return s;
    }

    /**
     * Reads the working lift from MaintanceModel and switches the screen state. It uses views
     * bound in onViewCreated, so it must run after that. When there is no working lift, it also
     * clears any leftover maintenance data.
     */
    private void checkWorkState() {
        final LiftItem item = MaintanceModel.getWorkingLift();
        if (item != null) {

            // startTime is in seconds, matching currentTimeMillis / 1000. For a start 1000 seconds
            // ago, des is 1000 and the text reads "16分钟".
            long des = (System.currentTimeMillis() / 1000) - item.startTime;

            llState1.setVisibility(View.GONE);
            llState2.setVisibility(View.VISIBLE);
            tvState2LiftName.setText(item.YzName + item.Address + item.InternalNum + "号梯");
            tvState2Time.setText("当前正在进行电梯保养已进行" + formartSecondToTimeWithEnd(des));
            tvState2StartTime.setText("维保开始时间:" + DateUtil.formatFormSeconds(item.startTime));

            tvContinue.setText("继续保养");
            // Each call replaces the previous listener, so the buttons always act on the lift read
            // in this call.
            tvContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(),
                            WorkMaintanceFragment.newInstance(item.LiftID, item.YzName + item.Address + item.InternalNum + "号梯",
                                    item.RegisterCode)
                            , false);
                }
            });

            tvComplete.setText("取消本次保养");
            tvComplete.setVisibility(View.VISIBLE);
            tvComplete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling clears the maintenance data, the working lift and the cached
                    // files, then flips back to the list state directly without re-running
                    // checkWorkState.
                    MaintanceModel.clearMaintanceData();
                    MaintanceModel.clearWoringLift();
                    llState1.setVisibility(View.VISIBLE);
                    llState2.setVisibility(View.GONE);
                    MaintanceModel.clearCacheFiles(getHostActivity());
                }
            });


        } else {
            MaintanceModel.clearMaintanceData();
            MaintanceModel.clearWoringLift();
            llState1.setVisibility(View.VISIBLE);
            llState2.setVisibility(View.GONE);
        }
    }

    /**
     * Clearing first keeps repeated calls from stacking timers. Flowable.interval first fires
     * after TIMEDISTANCE seconds, so action() queries right away with the current cached results.
     */
    private void getWifiList() {
        scanDisposable.clear();
        // Ticks are moved to the main thread before startScan is called; the results come back
        // through mWifiScanReceiver, not through this subscriber.
        scanDisposable.add(Flowable.interval(TIMEDISTANCE, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSubscriber<Long>() {
                    @Override
                    public void onNext(Long tick) {
                        wifiManager.startScan();
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onComplete() {

                    }
                }));
        action();
    }

    /**
     * Refreshes the list from the cached results immediately, but only when both visibility flags
     * are true.
     */
    private void action() {
        if (isShowing && isActivtyShowing) {
            wifiList.clear();
            wifiList.addAll(wifiManager.getScanResults());
            getLiftsFromServerByMac(wifiList);
        }
    }

    /**
     * Sends both the parsed code and the full scanned text. A null LiftInfo in the reply means the
     * code was not recognised. Otherwise the lift is saved as working, and checkMaintanceState
     * then replaces it with the WbStart reply or clears it on failure.
     */
    private void getLiftsFromServerByCode(String code, String url) {
        startProgressBar("正在获取电梯...");
        addToList(WorkApi.GetLiftInfoByQrCode(UserModel.getInstance().getUserId(), code, url)
                .subscribeWith(new MyDisposableSubscriber<GetLiftInfoByQrCodeResult>(getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        closePrograssBar();
                        // A server failure is shown in a blocking dialog rather than a toast.
                        buildDialog(baseResult.des);
                    }

                    @Override
                    public void onSuccess(GetLiftInfoByQrCodeResult getLiftInfoByQrCodeResult) {
                        closePrograssBar();
                        if (getLiftInfoByQrCodeResult.LiftInfo == null) {
                            toast("请扫描正确的二维码");
                        } else {
                            MaintanceModel.saveWorkingLift(getLiftInfoByQrCodeResult.LiftInfo);
                            checkMaintanceState(getLiftInfoByQrCodeResult.LiftInfo.LiftID, getLiftInfoByQrCodeResult.LiftInfo.YzName + getLiftInfoByQrCodeResult.LiftInfo.Address + getLiftInfoByQrCodeResult.LiftInfo.InternalNum + "号梯", getLiftInfoByQrCodeResult.LiftInfo.RegisterCode);
                        }
                    }
                }));
    }

    /**
     * Collects one BSSID per scan result; an empty scan still sends a request with an empty list.
     */
    private void getLiftsFromServerByMac(List<ScanResult> scanResults) {
        List<String> macs = new ArrayList<>();
        for (ScanResult item : scanResults) {
            macs.add(item.BSSID);
        }

        GetLiftListByWifiRequest request = new GetLiftListByWifiRequest();
        request.WifiMac = macs;

        addToList(WorkApi.GetLiftListByWifi(request)
                .subscribeWith(new MyDisposableSubscriber<GetLiftInfoByWifiResult>(getDialogController()) {
                    // Failures are ignored silently, so the periodic refresh never interrupts the
                    // user; the list keeps its previous contents.
                    @Override
                    public void onServerFail(BaseResult baseResult) {

                    }

                    @Override
                    public void onSuccess(GetLiftInfoByWifiResult getLiftInfoByQrCodeResult) {
                        // Clearing before the null check means a null reply or a null LiftList
                        // empties the displayed list.
                        LiftInfo.clear();
                        if (getLiftInfoByQrCodeResult != null && getLiftInfoByQrCodeResult.LiftList != null) {
                            LiftInfo.addAll(getLiftInfoByQrCodeResult.LiftList);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }));
    }

    /**
     * Stops the timer and unregisters the receiver, pairing with the registration in
     * onViewCreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        scanDisposable.clear();
        getHostActivity().unregisterReceiver(mWifiScanReceiver);
    }

    /**
     * Kept in a field so the confirm button's listener can dismiss the dialog it belongs to.
     */
    private Dialog dialog;

    /**
     * The dialog cannot be cancelled by back or by touching outside, so the confirm button is the
     * only way to close it.
     */
    private void buildDialog(String tip) {
        MyLog.d("dialog start");
        dialog = new Dialog(getHostActivity(), R.style.dialog);
        ViewGroup layout_mainLayout = (ViewGroup) LayoutInflater.from(getHostActivity()).inflate(R.layout.dialog_check_code, null);
        TextView tv_tip = (TextView) layout_mainLayout.findViewById(R.id.tv_tip);
        tv_tip.setText(tip);
        TextView tv_sure = (TextView) layout_mainLayout.findViewById(R.id.tv_sure);
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.setContentView(layout_mainLayout);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onMainThreadEvent(MyEvent noEvent) {
        super.onMainThreadEvent(noEvent);
        // RefreshWorkFragmentState re-renders the card; ScanCodeSuccess carries the scanned text
        // as a String.
        switch (noEvent.getTag()) {
            case RefreshWorkFragmentState:
                checkWorkState();
                break;
            case ScanCodeSuccess:
                String temp = (String) noEvent.getObject();
                if (!TextUtils.isEmpty(temp)) {
                    MyLog.d(temp);
                    // The formats are tried in order, so text containing "@" always takes this
                    // branch. "ABC@xyz" yields the code "ABC", while "ABC@" splits to one part and
                    // "a@b@c" to three, and both are ignored without a toast.
                    if (temp.contains("@")) {
                        String[] strings = temp.split("@");
                        if (strings.length == 2) {
                            getLiftsFromServerByCode(strings[0], temp);
                        }
                    } else if (temp.contains("http") && temp.contains("ID=")) {
                        String[] strings = temp.split("ID=");
                        if (strings.length == 2) {
                            getLiftsFromServerByCode(strings[1], temp);
                        }
                    } else if (temp.contains("http") && temp.contains("?RegisterCode=")) {
                        // The "?" is escaped because split takes a regular expression.
                        String[] strings = temp.split("\\?RegisterCode=");
                        if (strings.length == 2) {
                            getLiftsFromServerByCode(strings[1], temp);
                        }
                    } else if (temp.contains("http") && temp.contains("?c=")) {
                        String[] strings = temp.split("\\?c=");
                        if (strings.length == 2) {
                            getLiftsFromServerByCode(strings[1], temp);
                        }
                    } else {
                        // Only text matching none of the formats gets this toast; a matched format
                        // with the wrong number of parts is ignored silently.
                        toast("请扫描正确的二维码");
                    }
                }
                break;
        }
    }

    /**
     * Renders LiftInfo directly, one row per lift, labelled with the same name pattern used
     * elsewhere.
     */
    private class MyAdapter extends RecyclerView.Adapter<LiftViewHolder> {

        @Override
        public LiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LiftViewHolder(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_work, parent, false));
        }

        @Override
        public void onBindViewHolder(LiftViewHolder holder, int position) {
            final LiftItem item = LiftInfo.get(position);
            holder.tv.setText(item.YzName + item.Address + item.InternalNum + "号梯");
            // Tapping a row starts maintenance for that lift through checkMaintanceState.
            holder.tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkMaintanceState(item.LiftID, item.YzName + item.Address + item.InternalNum + "号梯", item.RegisterCode);
                }
            });
        }

        @Override
        public int getItemCount() {
            return LiftInfo.size();
        }
    }

    /**
     * Calls WbStart for the lift. On failure, the reason is toasted and the working lift and data
     * are cleared. On success, the returned LiftItem becomes the working lift and the maintenance
     * screen opens in a new activity, so on return onResume shows the working card.
     */
    private void checkMaintanceState(final String liftID, final String name, final String code) {
        startProgressBar("获取保养状态...");
        addToList(WorkApi.WbStart(UserModel.getInstance().getUserId(), liftID)
                .subscribeWith(new MyDisposableSubscriber<LiftItem>(getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        toast(baseResult.des);
                        MaintanceModel.clearMaintanceData();
                        MaintanceModel.clearWoringLift();
                        closePrograssBar();
                    }

                    @Override
                    public void onSuccess(LiftItem baseResult) {
                        closePrograssBar();
                        MaintanceModel.saveWorkingLift(baseResult);
                        FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(),
                                WorkMaintanceFragment.newInstance(liftID, name, code)
                                , false);

                    }
                }));
    }


    private class LiftViewHolder extends RecyclerView.ViewHolder {
        TextView tv;

        public LiftViewHolder(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.tv);
        }
    }

    /**
     * Re-renders on every resume, which updates the elapsed time and the state after returning
     * from the maintenance screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkWorkState();
    }
}

/*
 * Shows the current project's lifts as a paged three-column grid, with a header toggle between all
 * lifts and abnormal lifts only, and a per-lift action sheet. getData loads pages into liftList,
 * the list the adapter was built on. After each load, baStatehandler polls running data for the
 * visible cells every 2 s while the grid is not scrolling. A 60 s Runnable on mHandler calls
 * refresh, which swaps in lifts whose online flag changed. Events from other screens change the
 * project, trigger a reload, or mark a lift as reported for repair.
 */
package com.dalrozo.propertymanagement.fragment.status;

import air.ClientService2.CallCommand;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Switch;
import android.widget.TextView;

import com.google.common.base.Joiner;
import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.adapter.AdapterLiftStatusMonitor;
import com.dalrozo.propertymanagement.core.AdapterItemClickListener;
import com.dalrozo.propertymanagement.core.BaseActivity;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.core.EventTag;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.core.MyEvent;
import com.dalrozo.propertymanagement.fragment.OneLiftOneRecordFragment;
import com.dalrozo.propertymanagement.fragment.patrol.PatrolDetailFragment;
import com.dalrozo.propertymanagement.fragment.project.ChangeProjectFragment;
import com.dalrozo.propertymanagement.fragment.repair.RepairReportFragment;
import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.model.UserModelItf;
import com.dalrozo.propertymanagement.network.ForumApi;
import com.dalrozo.propertymanagement.network.LiftStatusApi;
import com.dalrozo.propertymanagement.network.MaintenanceApi;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.RepairApi;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.liftstatus.BaSateList;
import com.dalrozo.propertymanagement.network.result.liftstatus.GetLiftListResult;
import com.dalrozo.propertymanagement.network.result.project.ProjectInfo;
import com.dalrozo.propertymanagement.network.result.repair.DtbBzDetailResult;
import com.dalrozo.propertymanagement.util.logger.MyLog;
import com.dalrozo.propertymanagement.view.swipetoload.OnLoadMoreListener;
import com.dalrozo.propertymanagement.view.swipetoload.OnRefreshListener;
import com.dalrozo.propertymanagement.view.swipetoload.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles pull-to-refresh, which reloads page 1, and load-more, which appends the next page. Both
 * callbacks go through getData.
 */
public class LiftStatusMonitorFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener {

    private static final String TAG = "LiftStatusMonitor";
    private AdapterLiftStatusMonitor mAdapter;
    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView recycle;
    private TextView tvRight;
    private TextView tvLiftCount;

    private TextView tvProjectName;
    private TextView tvProjectChange;
    private TextView tvSelectorPatrol;
    private Dialog repairDialog;
    /**
     * 0 lists all lifts and 1 lists only abnormal ones. The value is sent twice in each list
     * query, and refresh does nothing while it is 1.
     */
    private int state = 0;
    /**
     * The adapter is built on this list, so it is only mutated in place and never reassigned. A
     * page-1 load clears it and load-more appends to it.
     */
    private List<GetLiftListResult.LiftListItem> liftList = new ArrayList<>();
    /**
     * Scratch list for the 60 s refresh response; it is emptied before each fill.
     */
    private List<GetLiftListResult.LiftListItem> refreshList = new ArrayList<>();
    private ProjectInfo pInfo;
    /**
     * Last page loaded. Load-more requests PAGE_INDEX + 1 and stores that only after a successful
     * response. For example, after page 1 the request is for "2", and success sets this to 2.
     */
    private int PAGE_INDEX = 1;
    private static String PAGE_SIZE = "15";
    /**
     * Set from hasMore() after each successful load. While false, onLoadMore only stops the
     * spinner.
     */
    private boolean hasMoreData = false;//是否还有下一页数据

    //轮询获取电梯的运行状态
    private static final int GETBASTATE = 100;
    /**
     * Written by the scroll listener and read by the poll handler. While true, a poll does not
     * schedule the next one.
     */
    private volatile boolean isScollerIng = false;
    /**
     * Runs on the main looper, so getBaState reads the layout manager and notifies the adapter on
     * the UI thread.
     */
    private Handler baStatehandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GETBASTATE:
                    // onResume, scroll idle and getData can each send this message. Clearing
                    // pending copies first keeps a single poll chain instead of several running in
                    // parallel.
                    baStatehandler.removeMessages(GETBASTATE);
                    getBaState();
                    // While scrolling the chain stops here. The listener sends a fresh message
                    // when scrolling goes idle.
                    if (!isScollerIng) {
                        baStatehandler.sendEmptyMessageDelayed(GETBASTATE, 2000);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Comma-joined register codes sent in the last batch run-data request.
     */
    private volatile String ids;

    /**
     * Arguments are an empty Bundle; the fragment reads its project from UserModel instead.
     */
    public static LiftStatusMonitorFragment newInstance() {

        Bundle args = new Bundle();
        LiftStatusMonitorFragment fragment = new LiftStatusMonitorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_status_monitor;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleStr("实时监控");
        setPopOrFinish();
        // The default project can be null. Only the name display below checks for that.
        pInfo = UserModel.getInstance().getDefaultProjectInfo();
        tvRight = findViewById(R.id.tv_right);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("仅显示异常");
        // Keeps state in step with the label set just above. The toggle decides the next state
        // from the label text.
        state = 0;
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is the only record of the current mode. Each switch flips both label
                // and state, then reloads from page 1.
                if (tvRight.getText().toString().equals("仅显示异常")) {
                    tvRight.setText("显示所有");
                    state = 1;
                    onRefresh();
                } else if (tvRight.getText().toString().equals("显示所有")) {
                    tvRight.setText("仅显示异常");
                    state = 0;
                    onRefresh();
                }
            }
        });

        tvProjectName = findViewById(R.id.tv_project_name);
        if (pInfo != null && !TextUtils.isEmpty(pInfo.getYzName()))
            tvProjectName.setText(pInfo.getYzName());
        tvProjectChange = findViewById(R.id.tv_project_change);
        tvProjectChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser runs in its own activity with the current project guid. Its pick
                // comes back as a LiftMonitorProject event in onMainThreadEvent.
                FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(),
                        ChangeProjectFragment.newInstance(EventTag.LiftMonitorProject, pInfo.getYzGuid()));
            }
        });

        tvLiftCount = findViewById(R.id.tv_lift_count);

        swipeToLoadLayout = view.findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);

        recycle = findViewById(R.id.swipe_target);
        // Three columns. getBaState relies on this GridLayoutManager when it casts the layout
        // manager for visible positions.
        recycle.setLayoutManager(new GridLayoutManager(getHostActivity(), 3));
        mAdapter = new AdapterLiftStatusMonitor(getHostActivity(), liftList);
        mAdapter.setItemClickListener(new AdapterItemClickListener() {
            @Override
            public void onItemClick(View v) {
                // The adapter stores each cell's LiftListItem in the clicked view's tag.
                ShowChoice((GetLiftListResult.LiftListItem) v.getTag());
            }
        });

        recycle.setAdapter(mAdapter);
        onRefresh();

        // Starts the 60 s online-state refresh. getData also cancels and reposts it on every load.
        mHandler.postDelayed(run, 60000);

        recycle.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Log.d("TAG","newState"+newState);
                super.onScrollStateChanged(recyclerView, newState);
                // 0 is RecyclerView.SCROLL_STATE_IDLE. The message is handled later on the same
                // main thread, so the flag is already false when the handler checks it.
                if (newState == 0) {
                    baStatehandler.sendEmptyMessage(GETBASTATE);
                    isScollerIng = false;
                } else {
                    isScollerIng = true;

                }
            }

        });

    }
    /**
     * Builds a window from the first to the last visible position and collects register codes of
     * visible lifts that have a BA mac and BaOK equal to "正常". It then requests batch run data and
     * copies the open, direction, display and floor fields into every matching lift. For example,
     * with 20 lifts and no laid-out cells (both positions -1), start becomes 0 and end 12. With 5
     * lifts, end is clamped to 4.
     */
    private void getBaState() {
        int satrt,end;
        // With no lifts there is no window to read and no request is made.
        if(liftList.size()==0)return;
        satrt=((GridLayoutManager)recycle.getLayoutManager()).findFirstVisibleItemPosition();
        end=((GridLayoutManager)recycle.getLayoutManager()).findLastVisibleItemPosition();
        if(satrt<=0){
            satrt=0;
        } else if(satrt>liftList.size()-1){
            satrt=liftList.size()-1;
        }
        // When the last visible position is unknown, the window defaults to 13 items from start,
        // then is clamped to the list end.
        if(end<=0){
            end=satrt+12;
        }
        if(end>liftList.size()-1){
            end=liftList.size()-1;
        }
        Log.d("TAG","start:"+satrt+"end"+end+"size"+liftList.size());
        List<GetLiftListResult.LiftListItem> visibleItems = new ArrayList<>();
        for (int i=satrt;i<=end;i++){
            visibleItems.add(liftList.get(i));
        }
        List<String> hasBaMacs = new ArrayList<>();
        for (GetLiftListResult.LiftListItem item : visibleItems) {
            if (!TextUtils.isEmpty(item.getBaMac()) && "正常".equals(item.getBaOK())) {
                hasBaMacs.add(item.getRegisterCode());
            }
        }
        if (hasBaMacs.size() != 0) {
            Joiner joiner = Joiner.on(",").skipNulls();
            ids = joiner.join(hasBaMacs);
        }

        // If no visible lift qualifies on this tick, ids keeps the value it was last given.
        if (!TextUtils.isEmpty(ids)) {
            addToList(ForumApi.GetBatchBaRunData(ids).subscribeWith(new MyDisposableSubscriber<BaSateList>(getDialogController()) {
                @Override
                public void onServerFail(BaseResult baseResult) {

                }

                @Override
                public void onSuccess(BaSateList baSateList) {

                    // Walks the whole list, not just the window. The response map is looked up by
                    // each lift's BA mac, while the request was built from register codes.
                    for (GetLiftListResult.LiftListItem item : liftList) {
                        BaSateList.BaStateItem target = baSateList.liftStatus.get(item.getBaMac());
                        if (target != null) {
                            item.Open = target.O;
                            item.UpOrDown = target.U;
                            item.Disp = target.D;
                            item.Rank = target.R;
                        }
                    }
                    mAdapter.notifyDataSetChanged();

                }
            }));
        }

    }


    /**
     * Reloads online states every 60 s and reposts itself on mHandler. onDestroy ends the cycle by
     * clearing and nulling mHandler.
     */
    Runnable run = new Runnable() {
        @Override
        public void run() {
            refresh();
            mHandler.postDelayed(this, 60000);
        }
    };


    /**
     * Created with no looper, so it uses the looper of the thread that constructs the fragment.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, getData's null check skips reposting the refresh timer.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops polling while the fragment is not in front. onResume starts it again.
        baStatehandler.removeMessages(GETBASTATE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polls at once. getBaState returns early if nothing is loaded yet.
        baStatehandler.sendEmptyMessage(GETBASTATE);
    }

    @Override
    public void onRefresh() {
        getData(false);
    }

    @Override
    public void onLoadMore() {
        getData(true);
    }

    /**
     * Posts to the layout, so both spinners stop on the UI thread whichever thread reports the
     * result.
     */
    private void stopRefreshOrLoading() {
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
            }
        });
    }

    private void setLoadMoreEnabled(final boolean isEnable) {
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setLoadMoreEnabled(isEnable);
            }
        });
    }

    /**
     * Notifies on the UI thread because the list was just changed in a network callback.
     */
    private void refreshList() {
        getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void refreshUI(final String liftCount) {
        getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvLiftCount.setText(liftCount + "台");
            }
        });
    }

    /**
     * Cancels and reposts the 60 s timer, then requests page 1 or the next page with the current
     * state. On success it replaces or extends liftList, updates the count, paging and load-more
     * flags, and queues a poll 1 s later.
     */
    private void getData(boolean isRequestMore) {
        // A load-more with nothing left only stops the spinner, and the 60 s timer is left
        // untouched.
        if (isRequestMore && !hasMoreData) {
            stopRefreshOrLoading();
            return;
        }
        if (mHandler != null) {
            // This removes every pending callback on mHandler, including the 60-second run posted
            // in onViewCreated, and then posts the run again.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(run, 60000);
        }
        // For example, PAGE_INDEX 3 gives 4 for load-more and always 1 for refresh.
        int requestIndex = isRequestMore ? (PAGE_INDEX + 1) : 1;
        addToList(LiftStatusApi.getAllLiftList(UserModel.getInstance().getUserId(), pInfo.getYzGuid(), "1",
                "" + requestIndex, PAGE_SIZE, "1", "" + state, "" + state)
                .subscribeWith(new MyDisposableSubscriber<GetLiftListResult>(getDialogController()) {
                    @Override
                    public void onNetWorkFail(Throwable t) {
                        MyLog.e(TAG, "getLiftList onNetWorkFail!");
                        stopRefreshOrLoading();
                    }

                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        MyLog.e(TAG, "getLiftList Failed!");
                        stopRefreshOrLoading();
                        toast(baseResult.des);
                    }

                    @Override
                    public void onSuccess(GetLiftListResult getLiftListResult) {
                        // Spinners stop on every response that reaches here, including a null
                        // result or a non-zero status.
                        stopRefreshOrLoading();
                        if (getLiftListResult != null) {
                            if (getLiftListResult.status == 0) {
                                // The list is cleared only after a successful response, so a
                                // failed reload keeps the lifts already shown.
                                if (!isRequestMore) {   //刷新获取
                                    liftList.clear();
                                }
                                refreshUI(getLiftListResult.getLiftCount());
                                List<GetLiftListResult.LiftListItem> moreList = getLiftListResult.getLiftList();
                                if (moreList != null && moreList.size() > 0) {
                                    liftList.addAll(moreList);
                                }
                                // Because the index moves only after success, a failed load-more
                                // asks for the same page again next time.
                                if (isRequestMore) {
                                    PAGE_INDEX++;
                                } else {
                                    PAGE_INDEX = 1;
                                }

                                hasMoreData = getLiftListResult.hasMore();
                                setLoadMoreEnabled(getLiftListResult.hasMore());
                                refreshList();
                            } else {
                                MyLog.e(TAG, "getLiftList Return " + getLiftListResult.status);
                                toast(getLiftListResult.des);
                            }
                        } else {
                            MyLog.e(TAG, "getLiftList Is NULL!");
                        }
                        // Queued after any response that reaches onSuccess, including errors. The
                        // handler removes older pending polls before it runs.
                        baStatehandler.sendEmptyMessageDelayed(GETBASTATE, 1000);
                    }
                }));
    }

    /**
     * Reads the switch before sending. Checked sends "0" and unchecked sends "1". The switch flips
     * only after the server accepts. Every lift with the same id then gets the new sign, and a
     * remark of "" or "维保中".
     */
    private void requestWbStatus(final GetLiftListResult.LiftListItem data, final Switch switcher) {
        startProgressBar("标记中...");
        final boolean isChecked = switcher.isChecked();
        String wbValue;
        if (isChecked) {
            wbValue = "0";
        } else {
            wbValue = "1";
        }
        final String wbSign = wbValue;
        addToList(MaintenanceApi.SwitchWbRemark(data.getLiftID(), wbValue)
                .subscribeWith(new MyDisposableSubscriber<BaseResult>(getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        closePrograssBar();
                        MyLog.e(TAG, "SwitchWbRemark Failed!");
                        toast(baseResult.des);
                    }

                    @Override
                    public void onSuccess(BaseResult baseResult) {
                        // The switch moves only here, so after a server failure it still shows the
                        // old value.
                        switcher.setChecked(!isChecked);
                        if (liftList != null) {
                            for (GetLiftListResult.LiftListItem item : liftList) {
                                if (item != null && item.getLiftID().equals(data.getLiftID())) {
                                    item.setWbSign(wbSign);
                                    item.setWbRemark(isChecked ? "" : "维保中");
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                        closePrograssBar();
                    }
                }));
    }

    /**
     * The confirm button carries the lift id that ShowRepairInfoDialog stored in its tag. Both
     * buttons close the dialog.
     */
    View.OnClickListener repairClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_repair_ok:
                    String liftID = (String) v.getTag();
                    startFragmentAcitivty(RepairReportFragment.newInstance(liftID));
                    break;
                case R.id.btn_repair_cancel:
                    break;
            }
            repairDialog.dismiss();
        }
    };

    /**
     * Shows details only for a non-null result. The dialog is reused, but its content is set again
     * on each call, so the views found below belong to this showing.
     */
    private void ShowRepairInfoDialog(DtbBzDetailResult data, String liftID) {
        if (data != null) {
            if (repairDialog == null) {
                repairDialog = new Dialog(getHostActivity(), R.style.dialogactivity);
            }
            Window window = repairDialog.getWindow();
            window.setGravity(Gravity.CENTER);
            repairDialog.setContentView(R.layout.dialog_repair_info);
            // The window width is set to the display width, and this 60 px padding on each side
            // insets the content.
            window.getDecorView().setPadding(60, 0, 60, 0);
            WindowManager m = getHostActivity().getWindowManager();
            Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
            android.view.WindowManager.LayoutParams lp =
                    repairDialog.getWindow().getAttributes();
            lp.width = (int) (d.getWidth()); //为窗口设置宽度
            repairDialog.getWindow().setAttributes(lp);

            ((TextView) repairDialog.findViewById(R.id.tv_repair_dlg_name)).setText(data.BzPerson);
            ((TextView) repairDialog.findViewById(R.id.tv_repair_dlg_type)).setText(data.BzType);
            ((TextView) repairDialog.findViewById(R.id.tv_repair_dlg_remark)).setText(data.BzRemark);
            // The lift id travels in the tag, so repairClick can open a new report for the same
            // lift.
            repairDialog.findViewById(R.id.btn_repair_ok).setTag(liftID);
            repairDialog.findViewById(R.id.btn_repair_ok).setOnClickListener(repairClick);
            repairDialog.findViewById(R.id.btn_repair_cancel).setOnClickListener(repairClick);

            repairDialog.show();
        }

    }

    /**
     * Built once in ShowChoice and reused for every tap on a cell.
     */
    private Dialog choiceDialog;
    /**
     * Every option reads its LiftListItem from the tag set in ShowChoice. Every option except the
     * maintenance switch closes the sheet.
     */
    View.OnClickListener dialogClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_selector_monitor: //视频监控
                    requestMyPermissions((GetLiftListResult.LiftListItem) v.getTag(), CallCommand.TYPE_MONITOR);
                    break;
                case R.id.dialog_selector_call: //视频呼梯
                    requestMyPermissions((GetLiftListResult.LiftListItem) v.getTag(), CallCommand.TYPE_CALL);
                    break;
                case R.id.dialog_selector_switcher:
                    GetLiftListResult.LiftListItem data = (GetLiftListResult.LiftListItem) v.getTag();
                    // The Switch is looked up inside the clicked row, so its state is the one the
                    // sheet currently shows.
                    requestWbStatus(data, (Switch)v.findViewById(R.id.switch_wb));
                    // Returns before the dismiss below, so the sheet stays open and the switch can
                    // flip when the server replies.
                    return;
                case R.id.dialog_selector_detail: //显示故障
                    GetLiftListResult.LiftListItem item = (GetLiftListResult.LiftListItem) v.getTag();
                    // The title is the address plus the internal number plus "号梯".
                    startFragmentAcitivty(OneLiftOneRecordFragment.newInstance(item.getLiftID(),
                            item.getAddress() + item.getInternalNum() + "号梯"));
                    break;
                case R.id.dialog_selector_repair:{ //报修，(处于报修状态时，请求报修单详情)
                    GetLiftListResult.LiftListItem liftItem = (GetLiftListResult.LiftListItem) v.getTag();
                    // A RepairLiftRefresh event sets this sign to "1". Any other value opens a new
                    // repair report instead.
                    boolean repairSign = "1".equals(liftItem.getBzSign());
                    if (repairSign) {
                        startProgressBar("获取报修信息...");
                        addToList(RepairApi.DtbBzDetail(UserModelItf.getInstance().getUserId(), liftItem.getLiftID())
                                .subscribeWith(new MyDisposableSubscriber<DtbBzDetailResult>(getDialogController()) {
                                    @Override
                                    public void onServerFail(BaseResult baseResult) {
                                        closePrograssBar();
                                        MyLog.e(TAG, "DtbBzDetail Failed!");
                                        toast(baseResult.des);
                                    }

                                    @Override
                                    public void onSuccess(DtbBzDetailResult result) {
                                        // The dialog opens only for status 0, but the progress bar
                                        // closes in both cases.
                                        if (result != null && result.status == 0)
                                            ShowRepairInfoDialog(result, liftItem.getLiftID());
                                        closePrograssBar();
                                    }
                                }));
                    } else {
                        startFragmentAcitivty(RepairReportFragment.newInstance(liftItem.getLiftID()));
                    }
                    break;
                }
                 case R.id.dialog_selector_patrol: //巡检记录
                     GetLiftListResult.LiftListItem patrolItem = (GetLiftListResult.LiftListItem) v.getTag();
                     startFragmentAcitivty(PatrolDetailFragment.newInstanceByLift(patrolItem.getLiftID()));
                     break;
                case R.id.dialog_cancel: //取消
                    break;
            }
            choiceDialog.dismiss();
        }
    };


    /**
     * Asks for camera and audio recording through the host BaseActivity. The monitor opens only
     * from the success callback.
     */
    @TargetApi(23)
    private void requestMyPermissions(final GetLiftListResult.LiftListItem data, final String monitorType) {
        ((BaseActivity) getHostActivity()).requestPermission(new BaseActivity.PermissionCallBack() {
            @Override
            public void onSuccess() {
                launchMonitor(data, monitorType);
            }
        }, true, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Reuses one bottom-anchored dialog and sets its content again each time. It tags every option
     * with the tapped lift and routes all clicks to dialogClick. The patrol label shows "全部正常" for
     * sign "0" and the abnormal count for "1". Any other sign leaves the layout's text.
     */
    private void ShowChoice(GetLiftListResult.LiftListItem data) {
        if (choiceDialog == null) {
            choiceDialog = new Dialog(getHostActivity(), R.style.ActionSheetDialogStyle);
        }
        Window window = choiceDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        choiceDialog.setContentView(R.layout.dialog_monitor_new_selector);
        window.getDecorView().setPadding(28, 0, 28, 20);
        WindowManager m = getHostActivity().getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        android.view.WindowManager.LayoutParams lp =
                choiceDialog.getWindow().getAttributes();
        lp.width = (int) (d.getWidth()); //为窗口设置宽度
        choiceDialog.getWindow().setAttributes(lp);
        String xjSign = data.getXjSign();
        if ("0".equals(xjSign)) {
            ((TextView) choiceDialog.findViewById(R.id.tv_selector_patrol)).setText("全部正常");
        } else if ("1".equals(xjSign)) {
            ((TextView) choiceDialog.findViewById(R.id.tv_selector_patrol)).setText(data.getUnnormalNum() + "项异常");
        }
        choiceDialog.findViewById(R.id.dialog_cancel).setOnClickListener(dialogClick);
        choiceDialog.findViewById(R.id.dialog_selector_monitor).setTag(data);
        choiceDialog.findViewById(R.id.dialog_selector_call).setTag(data);
        choiceDialog.findViewById(R.id.dialog_selector_detail).setTag(data);
        choiceDialog.findViewById(R.id.dialog_selector_repair).setTag(data);
        choiceDialog.findViewById(R.id.dialog_selector_patrol).setTag(data);

        choiceDialog.findViewById(R.id.dialog_selector_monitor).setOnClickListener(dialogClick);
        choiceDialog.findViewById(R.id.dialog_selector_call).setOnClickListener(dialogClick);
        choiceDialog.findViewById(R.id.dialog_selector_detail).setOnClickListener(dialogClick);
        choiceDialog.findViewById(R.id.dialog_selector_repair).setOnClickListener(dialogClick);
        choiceDialog.findViewById(R.id.dialog_selector_patrol).setOnClickListener(dialogClick);

        ((Switch) choiceDialog.findViewById(R.id.switch_wb)).setChecked("1".equals(data.getWbSign()));
        choiceDialog.findViewById(R.id.dialog_selector_switcher).setTag(data);
        choiceDialog.findViewById(R.id.dialog_selector_switcher).setOnClickListener(dialogClick);
        choiceDialog.show();
    }


    /**
     * The title joins the project name, address and "N号梯", with the lift part left out when there
     * is no internal number. Only TYPE_CALL passes true for a call, and the watch device id is
     * trimmed.
     */
    private void launchMonitor(final GetLiftListResult.LiftListItem data, final String monitorType) {
        String liftName = TextUtils.isEmpty(data.getInternalNum()) ? "" : data.getInternalNum() + "号梯";
        startMonitorVideo(data.getRegisterCode(), monitorType.equals(CallCommand.TYPE_CALL),
                pInfo.getYzName() + data.getAddress() + liftName,
                data.getBrand(), data.getWatchDevice().trim());
    }

    /**
     * Runs only in the all-lifts mode. For each returned lift it finds the first entry in liftList
     * with the same lift id. It replaces that entry and notifies its cell only when the online
     * flag differs. Lifts not already listed are ignored, and listed lifts not returned are kept.
     */
    private void refresh() {
        if (state != 1) {
            addToList(LiftStatusApi.getLiftList(UserModel.getInstance().getUserId(), pInfo.getYzGuid(), "" + state,
                    "1", "1", "1000", "" + state)
                    .subscribeWith(new MyDisposableSubscriber<GetLiftListResult>(getDialogController()) {
                        @Override
                        public void onNetWorkFail(Throwable t) {
                            MyLog.e(TAG, "getLiftList onNetWorkFail!");
                            stopRefreshOrLoading();
                        }

                        @Override
                        public void onServerFail(BaseResult baseResult) {
                            MyLog.e(TAG, "getLiftList Failed!");
                            stopRefreshOrLoading();
                            toast(baseResult.des);
                        }

                        @Override
                        public void onSuccess(GetLiftListResult getLiftListResult) {
                            stopRefreshOrLoading();
                            if (getLiftListResult != null) {
                                if (getLiftListResult.status == 0) {
                                    refreshList.clear();
                                    List<GetLiftListResult.LiftListItem> moreList = getLiftListResult.getLiftList();
                                    if (moreList != null && moreList.size() > 0) {
                                        refreshList.addAll(moreList);
                                    }
                                    for (int i = 0; i < refreshList.size(); i++) {
                                        for (int j = 0; j < liftList.size(); j++) {
                                            if (refreshList.get(i).getLiftID().equals(liftList.get(j).getLiftID())) {
                                                if (refreshList.get(i).getIsOnline() != liftList.get(j).getIsOnline()) {
                                                    // The whole object is swapped, so this cell shows
                                                    // every field from the new response, not just the
                                                    // online flag.
                                                    liftList.set(j, refreshList.get(i));
                                                    mAdapter.notifyItemChanged(j);
                                                }
                                                break;
                                            }
                                        }
                                    }

                                } else {
                                    MyLog.e(TAG, "getLiftList Return " + getLiftListResult.status);
                                    toast(getLiftListResult.des);
                                }
                            } else {
                                MyLog.e(TAG, "getLiftList Is NULL!");
                            }
                        }
                    }));
        }
    }


    @Override
    public void onMainThreadEvent(MyEvent noEvent) {
        // Handles a project change, a reload after patrol, and a lift that was just reported for
        // repair.
        switch (noEvent.getTag()) {
            case LiftMonitorProject: //更改项目
                pInfo = (ProjectInfo) noEvent.getObject();
                // Looked up again and null-checked because the event may arrive when the view is
                // not available.
                tvProjectName = findViewById(R.id.tv_project_name);
                if (pInfo != null && !TextUtils.isEmpty(pInfo.getYzName()) && tvProjectName != null)
                    tvProjectName.setText(pInfo.getYzName());
                // Loads page 1 for the new project. This also resets the 60 s timer.
                getData(false);
                break;
            case PatrolLiftRefresh://巡检成功后刷新
                onRefresh();
                break;
            case RepairLiftRefresh://报修报修成功后回调
                // The event object is the lift id. Setting the sign to "1" makes the next repair
                // tap fetch the report details instead of opening a new report.
                String liftID = (String) noEvent.getObject();
                if (liftList != null && !TextUtils.isEmpty(liftID)) {
                    for (GetLiftListResult.LiftListItem item : liftList) {
                        if (item != null && item.getLiftID().equals(liftID)) {
                            item.setBzSign("1");
                            item.setBzRemark("报修中");
                        }
                    }
                    if (mAdapter != null)
                        mAdapter.notifyDataSetChanged();
                }
                break;
        }
    }
}

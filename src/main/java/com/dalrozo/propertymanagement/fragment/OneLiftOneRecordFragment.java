/*
 * Shows one lift's record page. It reads the lift id and name from its arguments, fetches the
 * lift's detail once, and binds it into the summary counters, a list of maintenance staff and the
 * labelled detail rows. The counters and health area open the maintenance, repair, rescue, warning
 * and health sub-pages. Once the detail arrives, a Handler loop runs every second and polls the
 * lift's running state by the alarm device's mac, but only while isRunning is true; it rewrites
 * the first two detail rows and ends when the view is destroyed. The call and monitor buttons
 * request camera and audio permission before starting a monitor video, and the share buttons send
 * a mini-program message with a screenshot thumbnail.
 */
package com.dalrozo.propertymanagement.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.App;
import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.BaseActivity;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.fragment.record.RecordMaintanceFragment;
import com.dalrozo.propertymanagement.fragment.record.RecordRepairFragment;
import com.dalrozo.propertymanagement.fragment.record.RecordTrapedFragment;
import com.dalrozo.propertymanagement.fragment.record.RecordWarnFragment;
import com.dalrozo.propertymanagement.fragment.status.secondary.LiftHealthHomePage;
import com.dalrozo.propertymanagement.model.UserModelItf;
import com.dalrozo.propertymanagement.network.ForumApi;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.lift.BaRunStateResult;
import com.dalrozo.propertymanagement.network.result.lift.LiftDetailResult;
import com.dalrozo.propertymanagement.util.bitmap.CreateWatermarkUtils;
import com.dalrozo.propertymanagement.view.CircleBarView;
import com.dalrozo.propertymanagement.view.common.LeftRightOfDetailView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 1.iv_left  tv_title tv_right iv_right
 * 2.rl_stop  tv_stop_rate
 * 3.RelativeLayout   rl_health  tv_health_rate  circle_bar_health_rate  rl_stopTime  tv_stopTime_rate
 * 4.TextView   tv_mile
 * 5.  tv_maintance tv_repair  tv_warn  tv_tack
 * 6. LeftRightOfDetailView  part1_1
 * 7.RecyclerView  recycle_member
 * 8.LeftRightOfDetailView  part2_1,part3_1-part3_14
 * 9.ImageView rl_call rl_monitor rl_share
 */
public class OneLiftOneRecordFragment extends BaseFragment {
    /**
     * Argument keys written by newInstance and read back in onViewCreated, so both sides must use
     * the same constants.
     */
    private static final String LIFTID = "LIFTID";
    private static final String LIFTNAME = "LIFTNAME";

    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivRight;
    private RelativeLayout rlStop;
    private TextView tvStopRate;

    private RelativeLayout rlHealth;
    private CircleBarView circleBarHealthRate;
    private TextView tvHealthRate;
    private RelativeLayout rlStopTime;
    private TextView tvStopTimeRate;
    private TextView tvMile;

    private LinearLayout llMaintance;
    private TextView tvMaintance;
    private LinearLayout llRepair;
    private TextView tvRepair;
    private LinearLayout llTrack;
    private TextView tvTack;
    private LinearLayout llWarn;
    private TextView tvWarn;

    private LeftRightOfDetailView part11;
    private LeftRightOfDetailView part12;
    private LeftRightOfDetailView part13;

    private RecyclerView recycleMember;

    private LeftRightOfDetailView part21;

    private LeftRightOfDetailView part31;
    private LeftRightOfDetailView part32;
    private LeftRightOfDetailView part33;
    private LeftRightOfDetailView part34;
    private LeftRightOfDetailView part35;
    private LeftRightOfDetailView part36;
    private LeftRightOfDetailView part37;
    private LeftRightOfDetailView part38;
    private LeftRightOfDetailView part39;
    private LeftRightOfDetailView part310;
    private LeftRightOfDetailView part311;
    private LeftRightOfDetailView part312;
    private LeftRightOfDetailView part313;
    private LeftRightOfDetailView part314;

    private ImageView rlCall;
    private ImageView rlMonitor;
    private ImageView rlShare;
    /**
     * Taken from the arguments in onViewCreated; liftId is passed to every sub-page and the detail
     * request, and liftName is the title and goes to the health page.
     */
    private String liftId, liftName;
    /**
     * Alarm device mac copied from the detail result in bindData; it stays null until then, so
     * getRunState makes no request before the detail has loaded.
     */
    private String mac;

    /**
     * onViewCreated reads both values from the arguments Bundle without a fallback, so instances
     * should be built through this factory rather than the bare constructor.
     */
    public static OneLiftOneRecordFragment newInstance(String liftId, String liftName) {
        Bundle b = new Bundle();
        b.putString(LIFTID, liftId);
        b.putString(LIFTNAME, liftName);
        OneLiftOneRecordFragment fragment = new OneLiftOneRecordFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_one_lift_one_record;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Title strings are set before any view lookups; the detail rows are filled later from the
        // network result.
        setPopOrFinish();
        liftId = getArguments().getString(LIFTID);
        liftName = getArguments().getString(LIFTNAME);
        setTitleStr(liftName);
        //title
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        ivRight = (ImageView) findViewById(R.id.iv_right);

        //part1
        rlStop = (RelativeLayout) findViewById(R.id.rl_stop);
        tvStopRate = (TextView) findViewById(R.id.tv_stop_rate);

        rlHealth = (RelativeLayout) findViewById(R.id.rl_health);
        circleBarHealthRate = (CircleBarView) findViewById(R.id.circle_bar_health_rate);
        tvHealthRate = (TextView) findViewById(R.id.tv_health_rate);
        rlStopTime = (RelativeLayout) findViewById(R.id.rl_stopTime);
        tvStopTimeRate = (TextView) findViewById(R.id.tv_stopTime_rate);
/*电梯运行的总距离,以米为单位*/
        tvMile = (TextView) findViewById(R.id.tv_mile);
/*保养的次数*/
        llMaintance = (LinearLayout) findViewById(R.id.ll_maintance);
        tvMaintance = (TextView) findViewById(R.id.tv_maintance);
/*维修的次数*/
        llRepair = (LinearLayout) findViewById(R.id.ll_repair);
        tvRepair = (TextView) findViewById(R.id.tv_repair);
/*救援的次数*/
        llTrack = (LinearLayout) findViewById(R.id.ll_track);
        tvTack = (TextView) findViewById(R.id.tv_tack);
/*预警的次数*/
        llWarn = (LinearLayout) findViewById(R.id.ll_warn);
        tvWarn = (TextView) findViewById(R.id.tv_warn);

        //part1_2
        part11 = (LeftRightOfDetailView) findViewById(R.id.part1_1);
        part12 = (LeftRightOfDetailView) findViewById(R.id.part1_2);
        part13 = (LeftRightOfDetailView) findViewById(R.id.part1_3);

        //recycle member
        recycleMember = (RecyclerView) findViewById(R.id.recycle_member);

        //part2_1
        part21 = (LeftRightOfDetailView) findViewById(R.id.part2_1);

        //part3
        part31 = (LeftRightOfDetailView) findViewById(R.id.part3_1);
        part32 = (LeftRightOfDetailView) findViewById(R.id.part3_2);
        part33 = (LeftRightOfDetailView) findViewById(R.id.part3_3);
        part34 = (LeftRightOfDetailView) findViewById(R.id.part3_4);
        part35 = (LeftRightOfDetailView) findViewById(R.id.part3_5);
        part36 = (LeftRightOfDetailView) findViewById(R.id.part3_6);
        part37 = (LeftRightOfDetailView) findViewById(R.id.part3_7);
        part38 = (LeftRightOfDetailView) findViewById(R.id.part3_8);
        part39 = (LeftRightOfDetailView) findViewById(R.id.part3_9);
        part310 = (LeftRightOfDetailView) findViewById(R.id.part3_10);
        part311 = (LeftRightOfDetailView) findViewById(R.id.part3_11);
        part312 = (LeftRightOfDetailView) findViewById(R.id.part3_12);
        part313 = (LeftRightOfDetailView) findViewById(R.id.part3_13);
        part314 = (LeftRightOfDetailView) findViewById(R.id.part3_14);

        //bottom
        rlCall = (ImageView) findViewById(R.id.rl_call);
        rlMonitor = (ImageView) findViewById(R.id.rl_monitor);
        rlShare = (ImageView) findViewById(R.id.rl_share);

        //title
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setPadding(0, 0, 0, 0);
        ivRight.setImageResource(R.drawable.ic_share);

        // The adapter is attached while data is still empty; bindData refills the same list and
        // notifies it.
        adapter = new MyAdapter();
        recycleMember.setAdapter(adapter);
        recycleMember.setLayoutManager(new LinearLayoutManager(getHostActivity()));

        // Each counter opens its record list for this lift only; liftId is read when clicked,
        // after onViewCreated has set it.
        llMaintance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(RecordMaintanceFragment.newInstance(liftId));
            }
        });

        llRepair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(RecordRepairFragment.newInstance(liftId));
            }
        });

        llTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(RecordTrapedFragment.newInstance(liftId));
            }
        });

        llWarn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(RecordWarnFragment.newInstance(liftId));
            }
        });
        rlHealth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                start(LiftHealthHomePage.newInstance(liftId, liftName));
            }
        });
        // Called last because bindData writes into every view looked up above.
        fetchData();
    }

    /**
     * Requests the detail for the current user and this lift; a server failure only shows its
     * description, and success hands the whole result to bindData. The subscription is registered
     * through addToList and shows progress through getDialogController.
     */
    private void fetchData() {
        addToList(ForumApi.getLiftDetail(UserModelItf.getInstance().getUserId(), liftId)
                .subscribeWith(new MyDisposableSubscriber<LiftDetailResult>(getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        toast(baseResult.des);
                    }

                    @Override
                    public void onSuccess(LiftDetailResult liftDetailResult) {
                        bindData(liftDetailResult);
                    }
                }));
    }

    private LiftDetailResult temp;

    private void bindData(final LiftDetailResult result) {
        // Keeps the latest result; mac must be set before the handler fires so the first poll can
        // run.
        temp = result;
        mac = result.BaMac;
        // Starts the polling loop. If bindData runs again, the extra message does not double the
        // loop, because the handler removes pending messages before scheduling the next one.
        mHandler.sendEmptyMessage(HANDLER_RUN_STATE_EVENT);
        // Clearing before addAll replaces the staff list instead of appending to it.
        data.clear();
        data.addAll(result.WbPerson);
        adapter.notifyDataSetChanged();
        tvStopRate.setText(result.stopPer);
        tvHealthRate.setText("" + result.HealthyScore);
        // The same HealthyScore feeds both the number text and the circular progress bar.
        circleBarHealthRate.setProgressNum(result.HealthyScore, 1500);
        tvStopTimeRate.setText(result.stopDay);

        // For example, Miles "1200" and MilesRank "3" render white "此电梯运行1200M,本小区排名第" followed by
        // a green "3".
        setTitleHtml(result.Miles, result.MilesRank, tvMile);

        // Placeholder status and fault-code values, overwritten by each successful run-state poll.
        part11.setData("电梯状态", "正常");
        part12.setData("故障代码", "无");
        // For example, WbCount "5" renders grey "保养", green "5", then grey "条".
        setHtml(result.WbCount, "保养", tvMaintance);
        setHtml(result.WxCount, "维修", tvRepair);
        setHtml(result.JyCount, "救援", tvTack);
        setHtml(result.YjCount, "预警", tvWarn);

        part13.setData("注册代码", result.RegisterCode);

        part21.setData("上次维保时间", result.WbTime);

        part31.setData("使用单位", result.YzName);
        // Plain concatenation; Address "Block A" with InternalNum "2" gives "Block A2号梯".
        part32.setData("电梯位置", result.Address + result.InternalNum + "号梯");
        part33.setData("电梯编号", result.InternalNum);
        part34.setData("报警机ID", result.WatchDevice);
        part35.setData("电梯品牌", result.Brand);
        part36.setData("电梯型号", result.LiftModel);
        part37.setData("出厂日期", result.OutFacDate);
        part38.setData("投用日期", result.BeginUseDate);
        part39.setData("停靠层站", result.Tsgd);
        part310.setData("额定载重", result.LiftLoad);
        part311.setData("额定速度", result.Speed);
        part312.setData("控制方式", result.ControlMode);
        part313.setData("维保公司", result.WbUnitName);

        // Listeners are attached here so they capture this result; before the detail loads, the
        // call, monitor and share buttons do nothing.
        rlCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true selects a call and false selects monitoring; both paths need camera and
                // audio permission first.
                requestMyPermissions(result, true);
            }
        });

        rlMonitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestMyPermissions(result, false);
            }
        });

        // The title icon and the bottom share button do the same thing.
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(result);
            }
        });

        rlShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(result);
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestMyPermissions(final LiftDetailResult item, final boolean b) {
        ((BaseActivity) getHostActivity()).requestPermission(new BaseActivity.PermissionCallBack() {
            @Override
            public void onSuccess() {
                call(item, b);
            }
        }, true, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Builds a mini-program share for the lift and sends it to a chat session; null data sends
     * nothing.
     */
    private void share(LiftDetailResult data) {
        if (data != null) {
            // For example, YzName "X", Address "Y" and InternalNum "3" give "XY3号梯", which is used
            // as both title and description.
            final String title = data.YzName + data.Address + data.InternalNum + "号梯";

/*path
            app		                              电梯详情
            用户ID				                   userID
            电梯ID				                   LiftID
            报警机mac				                 WatchDevice
            设备注册码				                 RegisterCode*/

            String path = "/pages/YiTiYiDang/YiTiYiDang?userID=" + UserModelItf.getInstance().getUserId() +
                    "&LiftID=" + data.LiftID + "&WatchDevice=" + data.WatchDevice.trim() +
                    "&RegisterCode=" + data.RegisterCode;

            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.webpageUrl = "http://www.qq.com";
            miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
            miniProgramObj.userName = "gh_000000000000";        // 小程序原始id
            miniProgramObj.path = path;
            // Title and description are the same string, so the shared card repeats the lift's
            // name.
            final WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
            msg.title = title;
            msg.description = title;

            // The thumbnail is a screenshot of the whole window taken from the decor view's
            // drawing cache; createBitmap copies it so the cached bitmap is not handed on.
            View dView = getHostActivity().getWindow().getDecorView();
            dView.setDrawingCacheEnabled(true);
            dView.buildDrawingCache();
            Bitmap bitmap = Bitmap.createBitmap(dView.getDrawingCache());
            if (bitmap != null) {
                Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.logo);

                // The screenshot is merged with the app logo and compressed into bytes for
                // thumbData. If compression returns null, no request is sent.
                ByteArrayOutputStream mixBos = CreateWatermarkUtils.compressImageByte(CreateWatermarkUtils
                        .mergeBitmap(bitmap, iconBitmap, 20), 128);
                if (mixBos != null) {
                    msg.thumbData = mixBos.toByteArray();
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The current time in milliseconds gives each request its own transaction
                    // string.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    // WXSceneSession sends to a single chat rather than to a timeline or
                    // favourites.
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    App.getInstance().getWXAPI().sendReq(req);
                }
            }
        }
    }

    /**
     * data is shared by bindData, which replaces its contents, and MyAdapter, which reads it for
     * every row.
     */
    private MyAdapter adapter;
    private List<LiftDetailResult.WbPersonBean> data = new ArrayList<>();

    /**
     * Shows one row per maintenance person with name and phone; tapping a row opens the dialer
     * with that number.
     */
    private class MyAdapter extends RecyclerView.Adapter<VH> {

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_maintance_member, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // The click listener captures this item, so a tap dials the number of the person bound
            // to that row.
            final LiftDetailResult.WbPersonBean item = data.get(holder.getAdapterPosition());
            holder.tvName.setText(item.UserName);
            holder.tvPhoneNum.setText(item.Telephone);
            holder.llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL only fills in the dialer with the tel: URI and does not place
                    // the call, so no call permission is needed here.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.Telephone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    OneLiftOneRecordFragment.this.startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    /**
     * Holds the row views looked up once per inflated adapter_maintance_member layout.
     */
    private class VH extends RecyclerView.ViewHolder {
        private LinearLayout llContainer;
        private TextView tvName;
        private TextView tvPhoneNum;

        public VH(View itemView) {
            super(itemView);
            llContainer = (LinearLayout) itemView.findViewById(R.id.ll_container);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvPhoneNum = (TextView) itemView.findViewById(R.id.tv_phone_num);
        }
    }

    /**
     * For example, YzName "X", Address "Y" and InternalNum "3" give the display name "XY3号梯"; an
     * empty InternalNum gives just "XY". Registration code, brand and trimmed device id go to
     * startMonitorVideo with the call or monitor choice.
     */
    private void call(LiftDetailResult data, boolean isCall) {
        String s = TextUtils.isEmpty(data.InternalNum) ? "" : data.InternalNum + "号梯";
        startMonitorVideo(data.RegisterCode, isCall, data.YzName + data.Address + s,
                data.Brand, data.WatchDevice.trim());
    }

    /**
     * Message code for the one-second run-state polling loop.
     */
    private static final int HANDLER_RUN_STATE_EVENT = 2;
    /**
     * Each message polls only if isRunning, then always schedules the next one a second later. The
     * loop keeps ticking while the fragment is hidden or stopped, without network calls, until
     * onDestroyView removes the pending message.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_RUN_STATE_EVENT:
                    if (isRunning) {
                        getRunState();
                    }
                    // Removing pending copies first keeps exactly one scheduled message even when
                    // bindData has posted another.
                    mHandler.removeMessages(HANDLER_RUN_STATE_EVENT);
                    mHandler.sendEmptyMessageDelayed(HANDLER_RUN_STATE_EVENT, 1000);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Polls the current running state by mac and skips the call while mac is empty. Results are
     * observed on the main thread because onSuccess writes to views.
     */
    private void getRunState() {
        if (!TextUtils.isEmpty(mac)) {
            addToList(ForumApi.getBaRunState(mac).observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new MyDisposableSubscriber<BaRunStateResult>(getDialogController()) {
                        @Override
                        public void onServerFail(BaseResult baseResult) {
                            toast(baseResult.des);
                        }

                        @Override
                        public void onSuccess(BaRunStateResult baRunStateResult) {
                            // Only status 0 updates the rows; any other status or a null result
                            // leaves the last shown values.
                            if (baRunStateResult != null && baRunStateResult.status == 0) {
                                String upOrDown = null;
                                // -1 maps to down, 0 to stopped and 1 to up; any other value
                                // leaves upOrDown null.
                                switch (baRunStateResult.getUpOrDown()) {
                                    case -1:
                                        upOrDown = "下行";
                                        break;
                                    case 0:
                                        upOrDown = "停止";
                                        break;
                                    case 1:
                                        upOrDown = "上行";
                                        break;
                                }
                                // getOpen of 0 means doors closed and any other value means open.
                                // For example, direction 1, open 0 and Disp "5" give "上行  关门  5层".
                                String s = baRunStateResult.getOpen() == 0 ? "关门" : "开门";
                                String.valueOf(baRunStateResult.getFloor());
                                baRunStateResult.getTime();
                                part11.setData("电梯状态", upOrDown + "  " + s + "  " + baRunStateResult.Disp + "层");
                                part12.setData("故障代码", baRunStateResult.getErrorCodeType());
                            }
                        }
                    }));
        }
    }

    /**
     * A hidden fragment stops polling, and showing it again resumes polling on the next tick.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isRunning = !hidden;
    }

    /**
     * Read on each handler tick and written from the lifecycle callbacks; true only between
     * onResume and onStop, or while shown after onHiddenChanged.
     */
    private volatile boolean isRunning = false;

    @Override
    public void onResume() {
        super.onResume();
        isRunning = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Polling pauses once the fragment stops, while the loop itself keeps running.
        isRunning = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the pending message ends the loop, so no further polls run after the views are
        // gone.
        mHandler.removeMessages(HANDLER_RUN_STATE_EVENT);
    }

    /**
     * Renders grey label, green count and grey "条" suffix as HTML; count and tip are inserted
     * unescaped.
     */
    private void setHtml(String count, String tip, TextView target) {
        target.setText(Html.fromHtml
                ("<span><font color=#666666>" + tip + "</font>" + "<font color=#72E6C8>" + count
                        + "</font><font color=#666666>条</font></span>"));
    }

    /**
     * Renders white mileage text followed by the rank in green; count is shown with an "M" suffix.
     */
    private void setTitleHtml(String count, String rate, TextView target) {
        target.setText(Html.fromHtml
                ("<span><font color=#ffffff>此电梯运行" + count + "M,本小区排名第</font>"
                        + "<font color=#32B16C>" + rate + "</font></span>"));
    }
}

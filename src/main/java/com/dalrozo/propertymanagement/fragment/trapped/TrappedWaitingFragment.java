/*
 * Shows a paged list of pending items loaded with LiftStatusApi.getKrList and lets the user act on
 * each row, share it as a mini-program message or open a video session for it. onViewCreated reads
 * the optional YZGUID argument, wires the title bar and adapter, then calls onRefresh, which loads
 * page 1 and replaces the list; onLoadMore asks for the next page and appends to it. The shared
 * data list backs MyAdapter. Each row's buttons lead to setKrStatus (which reloads on success),
 * requestMyPermissions and then call, or share. When yzGUid is empty, every list request falls
 * back to the YzGuid held by UserModelItf.
 */
package com.dalrozo.propertymanagement.fragment.trapped;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dalrozo.propertymanagement.App;
import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.activity.MainActivity;
import com.dalrozo.propertymanagement.core.BaseActivity;
import com.dalrozo.propertymanagement.fragment.RecycleFragmentWithTitle;
import com.dalrozo.propertymanagement.fragment.trapped.detail.TrappedWaitingDetailFragment;
import com.dalrozo.propertymanagement.model.UserModelItf;
import com.dalrozo.propertymanagement.network.LiftStatusApi;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.liftstatus.GetKrListResult;
import com.dalrozo.propertymanagement.thirdlibrary.ImageLoaderProxy;
import com.dalrozo.propertymanagement.util.bitmap.CreateWatermarkUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPagerActivity;

public class TrappedWaitingFragment extends RecycleFragmentWithTitle {
    /**
     * Bundle key under which newInstance(String) stores the id that onViewCreated reads back into
     * yzGUid.
     */
    private static final String YZGUID = "YZGUID";
    /**
     * Backing list for MyAdapter: a successful refresh clears and refills it, a successful
     * load-more appends to it, and rows index into it by adapter position.
     */
    private List<GetKrListResult.KrListItem> data = new ArrayList<>();
    private MyAdapter adapter;
    /**
     * onRefresh sets this to 1 before its request, and onLoadMore raises it only in onSuccess, so
     * a failed load-more asks for the same page again next time.
     */
    private volatile int pageNum;
    /**
     * Optional id taken from the arguments; null or empty makes both list requests use
     * UserModelItf's getYzGuid instead.
     */
    private String yzGUid;

    /**
     * Leaves the YZGUID key unset, so yzGUid stays null and the user's own YzGuid is used.
     */
    public static TrappedWaitingFragment newInstance() {

        Bundle args = new Bundle();

        TrappedWaitingFragment fragment = new TrappedWaitingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static TrappedWaitingFragment newInstance(String yzGuid) {

        Bundle args = new Bundle();
        args.putString(YZGUID, yzGuid);
        TrappedWaitingFragment fragment = new TrappedWaitingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setSwipeBackEnable(false);
        // Arguments can be absent when the fragment is built without a factory; yzGUid then stays
        // null.
        if (getArguments() != null) {
            yzGUid = getArguments().getString(YZGUID);
        }
        // The back arrow starts MainActivity and finishes the host activity rather than popping
        // this fragment.
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getHostActivity(), MainActivity.class));
                getHostActivity().finish();
            }
        });
        setTitleStr("困人救援");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("救援记录");
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                start(TrappedRecordFragment.newInstance());
            }
        });

        // The adapter must be attached before onRefresh, because its onSuccess calls
        // adapter.notifyDataSetChanged.
        swipeTarget.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        adapter = new MyAdapter();
        swipeTarget.setAdapter(adapter);
        onRefresh();
    }

    @Override
    protected void onProjectChanged() {
        // A project switch reloads from page 1, dropping rows from the previous project.
        onRefresh();
    }

    @Override
    public void onLoadMore() {
        // Requests page pageNum + 1 with PAGESIZE rows; right after a refresh pageNum is 1, so
        // this fetches page 2, and a success moves pageNum to 2.
        addToList(LiftStatusApi.getKrList(UserModelItf.getInstance().getUserId()
                , TextUtils.isEmpty(yzGUid) ? UserModelItf.getInstance().getYzGuid() : yzGUid, "0"
                , String.valueOf(pageNum + 1), "" + PAGESIZE)
                .subscribeWith(new MyDisposableSubscriber<GetKrListResult>(getDialogController()) {

                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        // On failure the rows already loaded stay as they are; only the refresh
                        // indicator is stopped.
                        toast(baseResult.des);
                        stopRefresh();
                    }

                    @Override
                    public void onSuccess(GetKrListResult getKrListResult) {
                        stopRefresh();
                        pageNum++;
                        data.addAll(getKrListResult.getKrList());
                        adapter.notifyDataSetChanged();
                    }
                }));
    }

    @Override
    public void onRefresh() {
        // Reset before the request, so a later load-more continues from page 2 even if this
        // refresh fails.
        pageNum = 1;
        addToList(LiftStatusApi.getKrList(UserModelItf.getInstance().getUserId()
                , TextUtils.isEmpty(yzGUid) ? UserModelItf.getInstance().getYzGuid() : yzGUid, "0", "" + pageNum, "" + PAGESIZE)
                .subscribeWith(new MyDisposableSubscriber<GetKrListResult>(getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        toast(baseResult.des);
                        stopRefresh();
                        // A failed refresh leaves data untouched but puts the list into its error
                        // state.
                        swipeTarget.showError();
                    }

                    @Override
                    public void onSuccess(GetKrListResult getKrListResult) {
                        stopRefresh();
                        // Clearing happens only on success, so a failed refresh never empties the
                        // list.
                        data.clear();
                        data.addAll(getKrListResult.getKrList());
                        adapter.notifyDataSetChanged();
                        // Empty-state check runs only after a refresh; load-more never triggers
                        // it.
                        checkEmpty(data,swipeTarget);
                    }
                }));

    }

    private class MyAdapter extends RecyclerView.Adapter<VH> {

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_trapped_waiting, parent, false));
        }

        @Override
        public void onBindViewHolder(final VH holder, int position) {
            // The item is captured as final so every click listener below acts on this row's item,
            // even after the holder is reused.
            final GetKrListResult.KrListItem item = data.get(holder.getAdapterPosition());
            // Label is YzName, address and internal number joined with a suffix; the same string
            // is passed to gotoOneLiftOneRecord when the address is tapped.
            holder.tvAddress.setText(item.YzName + item.getAddress() + item.getInternalNum() + "号梯");
            holder.tvAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoOneLiftOneRecord(item.getLiftID(),item.YzName + item.getAddress() + item.getInternalNum() + "号梯");
                }
            });
            holder.tvTime.setText(item.getGzTime());
            holder.tvFloor.setText(item.getBklc());
            holder.tvCount.setText(item.getBkrs());
            // First picture URL, or an empty string when PicList is empty; the same value is later
            // handed to share, where empty selects the bundled holder drawable.
            String temp = "";
            if (item.PicList.size()>0){
                temp = item.PicList.get(0);
            }
            ImageLoaderProxy.display(getHostActivity().getApplicationContext(), temp, holder.ivPhoto);
            holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the pager at index 0 over the whole PicList.
                    PhotoPagerActivity.startMySelf(getHostActivity(), 0, item.PicList, false);
                }
            });
            holder.tvDes.setText(item.GzRemark);
            holder.rlNoAct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Buttons are switched before the server call: rlNoAct is disabled and
                    // rlToRepair enabled, then status 0 is sent.
                    setBtnState(holder, false, true);
                    setKrStatus(item.getGzGuid(), 0);
                }
            });
            // KrJudgeType "2" gives setBtnState(holder, true, false), so only rlNoAct is active;
            // any other non-empty value enables only rlToRepair; null or empty enables both.
            // Because this runs on every bind, it overrides the state set on click once the row is
            // bound again, for example after onRefresh.
            if (!TextUtils.isEmpty(item.getKrJudgeType())) {
                setBtnState(holder, item.getKrJudgeType().equals("2"), !item.getKrJudgeType().equals("2"));
            } else {
                setBtnState(holder, true, true);
            }
            // Both branches send status 1 on tap; FinishStatus == 1 only changes the button text.
            if (item.FinishStatus == 1) {
                holder.rlToRepair.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setKrStatus(item.getGzGuid(), 1);
                    }
                });
                holder.tvToRepair.setText("继续处理");
            } else {
                holder.rlToRepair.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setKrStatus(item.getGzGuid(), 1);
                    }
                });
                holder.tvToRepair.setText("收到去处理");
            }
            holder.llLiftItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    start(TrappedWaitingDetailFragment.newInstance(item));
                }
            });

            // Monitor and call share one path through requestMyPermissions; the isCall flag is
            // false here and true for rlCall.
            holder.rlMonitor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestMyPermissions(item,false);
                }
            });
            holder.rlCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestMyPermissions(item,true);
                }
            });
            // Copied into a final local so the share listener can capture the picture URL chosen
            // above.
            final String s = temp;
            holder.rlShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share(item,s);
                }
            });
        }



        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Enabled and clickable are set together so a disabled button also ignores taps; a null
         * holder is ignored.
         */
        private void setBtnState(VH holder, boolean actEnable, boolean repairEnable) {
            if (holder != null) {
                holder.rlNoAct.setEnabled(actEnable);
                holder.rlNoAct.setClickable(actEnable);
                holder.rlToRepair.setEnabled(repairEnable);
                holder.rlToRepair.setClickable(repairEnable);
            }
        }
    }

    /**
     * 请求权限
     */
    @TargetApi(23)
    private void requestMyPermissions(final GetKrListResult.KrListItem item,final boolean isCall) {
        ((BaseActivity) getHostActivity()).requestPermission(new BaseActivity.PermissionCallBack() {
            @Override
            public void onSuccess() {
                // Runs only from the permission callback, so the video session starts after CAMERA
                // and RECORD_AUDIO are requested through the host BaseActivity and its callback
                // reports success.
                call(item,isCall);
            }
        }, true, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
    }

    /**
     * The parameter data shadows the list field and is a single item here; a null item sends
     * nothing.
     */
    private void share(GetKrListResult.KrListItem data,final String picUrl){
        if (data != null){
            // The same text serves as both the message title and its description.
            String title = data.YzName + data.getAddress() + data.getInternalNum() + "号梯困人求助";
            // The mini-program page path carries the user id, GzGuid, YzName, address, time,
            // picture URL, trimmed WatchDevice, BaMac and RegisterCode as query parameters,
            // concatenated as they are.
            String path = "/pages/alarmView/alarmView?userID=" + UserModelItf.getInstance().getUserId() + "&GzGuid=" + data.getGzGuid()
                    + "&YzName=" + data.YzName + "&Address=" + data.getAddress() + "&GzTime=" + data.getGzTime() + "&picUrl=" + picUrl
                    + "&WatchDevice=" + data.WatchDevice.trim()
                    + "&BaMac=" + data.BaMac + "&RegisterCode=" + data.getRegisterCode();
            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.webpageUrl = "http://www.qq.com"; // 兼容低版本的网页链接
            miniProgramObj.miniprogramType = 0;// 正式版:0，测试版:1，体验版:2
            miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
            miniProgramObj.path = path;            //小程序页面路径
            final WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
            msg.title = title;                    // 小程序消息title
            msg.description = title;               // 小程序消息desc
            // With no picture the thumbnail comes from the holder drawable and the request is sent
            // at once; otherwise sending waits until ImageLoaderProxy delivers the bitmap in
            // onResourceReady. Both paths compress through CreateWatermarkUtils with the argument
            // 128.
            if (TextUtils.isEmpty(picUrl)){
                ByteArrayOutputStream bos = CreateWatermarkUtils.compressImageByte(BitmapFactory.decodeResource(getResources(),R.drawable.holder), 128);
                msg.thumbData = bos.toByteArray();
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds is used as the transaction tag for this
                // request.
                req.transaction = "" + System.currentTimeMillis();
                req.message = msg;
                // WXSceneSession sends the message to a chat session.
                req.scene = SendMessageToWX.Req.WXSceneSession;
                App.getInstance().getWXAPI().sendReq(req);

            }else {
                ImageLoaderProxy.getImageBitmap(getHostActivity().getApplicationContext(), picUrl
                        , new SimpleTarget<Bitmap>(){
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation){
                                // A null bitmap falls back to the holder drawable so a thumbnail
                                // is still attached.
                                ByteArrayOutputStream bos = CreateWatermarkUtils.compressImageByte(resource != null ? resource
                                        : BitmapFactory.decodeResource(getResources(),R.drawable.holder), 128);
                                Log.d("=== wr ===","bitmap size = " + bos.toByteArray().length);
                                msg.thumbData = bos.toByteArray();
                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = "" + System.currentTimeMillis();
                                req.message = msg;
                                req.scene = SendMessageToWX.Req.WXSceneSession;
                                App.getInstance().getWXAPI().sendReq(req);
                            }
                        });
            }
        }

    }

    private void call(GetKrListResult.KrListItem data,boolean isCall){
        // The suffix is added only when the internal number is non-empty, unlike the row label,
        // which always appends it; an empty number yields YzName plus address alone.
        String s = TextUtils.isEmpty(data.getInternalNum()) ? "" : data.getInternalNum() + "号梯";
        startMonitorVideo(data.getRegisterCode(),isCall,data.YzName + data.getAddress() + s,data.Brand,data.WatchDevice.trim());
    }

    /**
     * Holds the row views looked up once by id, so onBindViewHolder can fill and wire them without
     * repeated findViewById calls.
     */
    private class VH extends RecyclerView.ViewHolder {
        private TextView tvAddress;
        private TextView tvTime;
        private LinearLayout llCode;
        private TextView tvFloor;
        private TextView tvCount;
        private ImageView ivPhoto;
        private TextView tvDes;
        private RelativeLayout rlNoAct, rlToRepair;
        private TextView tvToRepair;
        private RelativeLayout rlCall;
        private ImageView ivToCall;
        private RelativeLayout rlMonitor;
        private ImageView ivToMonitor;
        private RelativeLayout rlShare;
        private LinearLayout llLiftItem;

        public VH(View itemView) {
            super(itemView);
            tvAddress = (TextView) itemView.findViewById(R.id.tv_address);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            llCode = (LinearLayout) itemView.findViewById(R.id.ll_code);
            tvFloor = (TextView) itemView.findViewById(R.id.tv_floor);
            tvCount = (TextView) itemView.findViewById(R.id.tv_count);
            ivPhoto = (ImageView) itemView.findViewById(R.id.iv_photo);
            tvDes = (TextView) itemView.findViewById(R.id.tv_des);
            rlNoAct = (RelativeLayout) itemView.findViewById(R.id.rl_no_act);
            rlToRepair = (RelativeLayout) itemView.findViewById(R.id.rl_to_repair);
            tvToRepair = (TextView) itemView.findViewById(R.id.tv_to_repair);
            rlCall = (RelativeLayout) itemView.findViewById(R.id.rl_call);
            ivToCall = (ImageView) itemView.findViewById(R.id.iv_to_call);
            rlMonitor = (RelativeLayout) itemView.findViewById(R.id.rl_monitor);
            ivToMonitor = (ImageView) itemView.findViewById(R.id.iv_to_monitor);
            rlShare = (RelativeLayout) itemView.findViewById(R.id.rl_share);
            llLiftItem = (LinearLayout) itemView.findViewById(R.id.ll_lift_item);
        }
    }

    /**
     * 困人救援状态改变
     */
    private void setKrStatus(final String gzGuid, final int krType) {
        // The progress bar is shown before the request and closed in both the failure and the
        // success callback.
        startProgressBar("提交中....");
        addToList(LiftStatusApi.SetKrStatus(UserModelItf.getInstance().getUserId(), gzGuid, krType)
                .subscribeWith(new MyDisposableSubscriber<BaseResult>(getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        closePrograssBar();
                        toast(baseResult.des);
                    }

                    @Override
                    public void onSuccess(BaseResult baseResult) {
                        closePrograssBar();
                        toast("处理成功!");
                        // Reloading page 1 replaces the rows, so button states are rebuilt from
                        // the server's KrJudgeType.
                        onRefresh();
                        // Status 1 also opens WorkTrappedDetailFragment for the same gzGuid;
                        // status 0 only refreshes.
                        if (krType == 1) {
                            start(WorkTrappedDetailFragment.newInstance(gzGuid));
                        }
                    }
                }));
    }
}

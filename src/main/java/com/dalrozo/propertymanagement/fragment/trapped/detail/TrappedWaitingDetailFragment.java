/*
 * Shows a waiting trapped-passenger alarm passed in as a Serializable list item, and shares it as
 * a WeChat mini-program message. onViewCreated recovers the item, fills the detail views and loads
 * its first picture. share builds a title and a mini-program page path from the same item and
 * prepares a thumbnail, either from the first picture or from a bundled placeholder. It compresses
 * the thumbnail and sends the message to a chat session through the app's WX API.
 */
package com.dalrozo.propertymanagement.fragment.trapped.detail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dalrozo.propertymanagement.App;
import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.model.UserModelItf;
import com.dalrozo.propertymanagement.network.result.liftstatus.GetKrListResult;
import com.dalrozo.propertymanagement.thirdlibrary.ImageLoaderProxy;
import com.dalrozo.propertymanagement.util.bitmap.CreateWatermarkUtils;
import com.dalrozo.propertymanagement.util.logger.MyLog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

public class TrappedWaitingDetailFragment extends BaseFragment {

    /**
     * Argument key shared by newInstance and onViewCreated.
     */
    private static final String LIFT_ITEM = "liftItem";

    private TextView tvAddress;
    private TextView tvFloor;
    private TextView tvTrappedTime;
    private TextView tvTrappedFloor;
    private TextView tvTrappedSum;
    private TextView tvTrappedId;
    private TextView tvTrappedDesc;
    private ImageView ivSnapshot;
    private ImageView ivRight;


    /**
     * Null when the argument is missing or not a KrListItem; the views then stay empty and share
     * only logs.
     */
    private GetKrListResult.KrListItem liftItem;

    /**
     * Stores the item as a Serializable argument, which onViewCreated type-checks before use.
     */
    public static TrappedWaitingDetailFragment newInstance(GetKrListResult.KrListItem item) {
        Bundle args = new Bundle();
        args.putSerializable(LIFT_ITEM, item);
        TrappedWaitingDetailFragment fragment = new TrappedWaitingDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_trapped_waiting_detail;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Serializable item = getArguments().getSerializable(LIFT_ITEM);
        // The instanceof check leaves liftItem null instead of throwing on an argument of the
        // wrong type.
        if (item != null && item instanceof GetKrListResult.KrListItem) {
            liftItem = (GetKrListResult.KrListItem) item;
        }

        setTitleStr("救援详情");
        setPopOrFinish();
        tvAddress = (TextView) findViewById(R.id.tv_lift_address);
        tvFloor = (TextView) findViewById(R.id.tv_lift_floor);
        tvTrappedTime = (TextView) findViewById(R.id.tv_trap_time);
        tvTrappedFloor = (TextView) findViewById(R.id.tv_trap_floor);
        tvTrappedSum = (TextView) findViewById(R.id.tv_trap_sum);
        tvTrappedId = (TextView) findViewById(R.id.tv_trap_reg_id);
        tvTrappedDesc = (TextView) findViewById(R.id.tv_trap_desc);
        ivSnapshot = (ImageView) findViewById(R.id.iv_lift_snapshot);
        ivRight = (ImageView) findViewById(R.id.iv_right);

        // Turns the toolbar's right icon into the share button, with padding cleared for the share
        // drawable.
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setPadding(0,0,0,0);
        ivRight.setImageResource(R.drawable.ic_share);

        ivRight.setOnClickListener(v -> share());



        if (liftItem != null) {

            String s;
            // The first picture is the snapshot; an empty list passes an empty string to the image
            // loader.
            if (liftItem.PicList.size() > 0) {
                s = liftItem.PicList.get(0);
            }else {
                s = "";
            }

            tvAddress.setText(liftItem.YzName);
            tvFloor.setText(liftItem.getAddress() + liftItem.getInternalNum() + "号梯");
            tvTrappedTime.setText(liftItem.getGzTime());
            tvTrappedFloor.setText(liftItem.getBklc());
            tvTrappedSum.setText(liftItem.getBkrs());
            tvTrappedId.setText(liftItem.getRegisterCode());
            tvTrappedDesc.setText(liftItem.GzRemark);
            ImageLoaderProxy.display(getContext(), s, ivSnapshot);
        }
    }


    /**
     * Does nothing but log when no item was loaded; otherwise builds and sends the share message.
     */
    private void share() {

        if (liftItem == null) {
            MyLog.e("No Data Shared.");
        }else {

            GetKrListResult.KrListItem data = liftItem;

            String title;
            String description;
            String webpageUrl = "http://www.qq.com";
            String path;


            String picUrl;
            // Same first-picture rule as onViewCreated; an empty string selects the placeholder
            // branch below.
            if (liftItem.PicList.size() > 0) {
                picUrl = liftItem.PicList.get(0);
            }else {
                picUrl = "";
            }


            if (data != null) {

                // For example, YzName "A", Address "B" and InternalNum "3" give "AB3号梯困人求助"; the
                // description repeats the title.
                title = data.YzName +
                        data.getAddress() +
                        data.getInternalNum() +
                        "号梯困人求助";
                description = title;

                // Passes the user id and the alarm's fields to the mini-program page as query
                // parameters, each value appended as it stands.
                path = "/pages/alarmView/alarmView?userID=" + UserModelItf.getInstance().getUserId()
                        + "&GzGuid=" + data.getGzGuid()
                        + "&YzName=" + data.YzName
                        + "&Address=" + data.getAddress()
                        + "&GzTime=" + data.getGzTime()
                        + "&picUrl=" + picUrl
                        + "&WatchDevice=" + data.WatchDevice.trim()
                        + "&BaMac=" + data.BaMac
                        + "&RegisterCode=" + data.getRegisterCode();



                WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                miniProgramObj.webpageUrl = webpageUrl; // 兼容低版本的网页链接
                miniProgramObj.miniprogramType = 0;// 正式版:0，测试版:1，体验版:2
                miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
                miniProgramObj.path = path;            //小程序页面路径；对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"

                final WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
                msg.title = title;                    // 小程序消息title
                msg.description = description;               // 小程序消息desc

                // With a picture, sending waits for the asynchronous bitmap load and happens
                // inside its callback.
                if (!TextUtils.isEmpty(picUrl)) {
                    ImageLoaderProxy.getImageBitmap(getHostActivity().getApplicationContext(), picUrl, new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {

                            // A null bitmap falls back to the bundled placeholder so a thumbnail
                            // is still attached.
                            if (bitmap == null) {
                                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.holder);
                            }

                            // Compresses with a limit of 128; the resulting bytes become the
                            // message's thumbnail.
                            ByteArrayOutputStream bos = CreateWatermarkUtils.compressImageByte(bitmap, 128);

                            Log.d("=== wr ===", "bitmap size = " + bos.toByteArray().length);

                            msg.thumbData = bos.toByteArray();                      // 小程序消息封面图片，小于128k

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            // The current time in milliseconds serves as the request's transaction
                            // id.
                            req.transaction = String.valueOf(System.currentTimeMillis());
                            req.message = msg;
                            req.scene = SendMessageToWX.Req.WXSceneSession;  // 目前支持会话

                            App.getInstance().getWXAPI().sendReq(req);
                        }
                    });
                }else {
                    // Without a picture, the placeholder thumbnail is built synchronously and the
                    // message is sent at once.
                    Bitmap d = BitmapFactory.decodeResource(getResources(), R.drawable.holder);
                    ByteArrayOutputStream bos = CreateWatermarkUtils.compressImageByte(d, 128);

                    msg.thumbData = bos.toByteArray();                      // 小程序消息封面图片，小于128k

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneSession;  // 目前支持会话
                    App.getInstance().getWXAPI().sendReq(req);
                }



            }
        }
    }



}

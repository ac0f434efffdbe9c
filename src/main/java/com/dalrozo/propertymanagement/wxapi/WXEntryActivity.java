/*
 * Receives WeChat SDK callbacks and turns a message launched from WeChat into a live
 * lift-monitoring session. onCreate and onNewIntent hand the intent to the shared IWXAPI, which
 * calls back onReq or onResp, and both of those call finish. For a show-message request, the JSON
 * in the extended object is parsed into XCXParams once the camera and microphone permission
 * request succeeds. startMonitorVideo then chains two network calls: a SendJms request that must
 * return status 0, then a dynamic-key request whose key fields are packed with the lift details
 * into the monitoring screen's intent.
 */
package com.dalrozo.propertymanagement.wxapi;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.dalrozo.propertymanagement.App;
import com.dalrozo.propertymanagement.activity.ConstantlyMonitorActivity;
import com.dalrozo.propertymanagement.activity.LoginActivity;
import com.dalrozo.propertymanagement.core.BaseActivity;
import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.network.LiftStatusApi;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.OtherAPI;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.other.GetDynamicKeyResult;
import com.dalrozo.propertymanagement.util.logger.MyLog;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import org.reactivestreams.Publisher;

//微信监控
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    private static String TAG = "MicroMsg.WXEntryActivity";
    private IWXAPI api;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // handleIntent dispatches to onReq or onResp on this handler. An exception here is printed
        // and the activity is not finished.
        api = App.getInstance().getWXAPI();
        try {
            Intent intent = getIntent();
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");

        // setIntent makes later getIntent calls return the new intent. Unlike in onCreate, an
        // exception from handleIntent here is not caught.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
        Log.d(TAG, "onReq req = " + req.getType());
        // Only COMMAND_SHOWMESSAGE_FROM_WX is acted on; every request type, handled or not,
        // reaches finish below.
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                goToShowMsg((ShowMessageFromWX.Req) req);
                break;
            default:
                break;
        }
        finish();
    }

    // 微信返回的响应会回调到该方法
    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onResp resp = " + resp.errCode + "; errStr = " + resp.errStr);
        finish();
    }


    private void goToShowMsg(ShowMessageFromWX.Req showReq) {
        WXMediaMessage wxMsg = showReq.message;
        // The media object is cast to WXAppExtendObject, so the message must carry that type. Its
        // extInfo holds the JSON that call reads.
        final WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;

        // The assembled text is only written to the debug log.
        StringBuffer msg = new StringBuffer(); // 组织一个待输出的消息内容
        msg.append("description: ");
        msg.append(wxMsg.description);
        msg.append("\n");
        msg.append("extInfo: ");
        msg.append(obj.extInfo);
        msg.append("\n");
        msg.append("filePath: ");
        msg.append(obj.filePath);

        // call runs only in the onSuccess callback of this CAMERA and RECORD_AUDIO permission
        // request.
        requestPermission(new PermissionCallBack() {
            @Override
            public void onSuccess() {
                call(obj.extInfo, false);
            }
        }, true, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        Log.d(TAG, msg.toString());
    }

    private void call(String data, boolean isCall) {
        try {
            // Gson fills XCXParams fields by field name. A parse error, a null result or a missing
            // types value throws and is caught below, so no monitoring starts.
            XCXParams xcxParams = new Gson().fromJson(data, XCXParams.class);
            // iscall is true for every types value except "monitor". The lift name joins name,
            // address, an optional unit and the floor. For example, name "A", address "B",
            // internalNum "3" and floor "5" give "AB3单元5号梯", and an empty internalNum gives
            // "AB5号梯".
            startMonitorVideo(xcxParams.registerCode, !xcxParams.types.equals("monitor"), xcxParams.name + xcxParams.address + (TextUtils.isEmpty(xcxParams.internalNum) ? "" : xcxParams.internalNum + "单元") + xcxParams.floor + "号梯", xcxParams.brand, xcxParams.watchDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the extInfo JSON. Field names must match the JSON keys for Gson to fill them, and
     * absent keys stay null.
     */
    static class XCXParams {
        String name;      // 小区名称
        String address;   // 地址
        String internalNum;// 单元号
        String floor;     // 楼层
        String registerCode;
        String watchDevice;
        String types;       // monitor 为监控

        String brand;       // 品牌
    }

    /**
     * mac is the watchDevice value from the message; it drives the key request and goes into the
     * monitoring data.
     */
    protected void startMonitorVideo(final String RegisterCode, final boolean iscall, final String liftName, final String brand, final String mac) {
        // Credentials come from the stored UserModel. The filter lets only status 0 through, so
        // any other status ends the chain after its side effect and no key request is made.
        LiftStatusApi.SendJms(UserModel.getInstance().getUserName(), UserModel.getInstance().getPassword(), RegisterCode, iscall).filter(new Predicate<BaseResult>() {
            @Override
            public boolean test(@io.reactivex.annotations.NonNull BaseResult baseResult) throws Exception {
                boolean suc = false;
                if (baseResult.status == 0) {
                    suc = true;
                } else {
                    // Status 405 clears the login and opens LoginActivity with NEW_TASK and
                    // CLEAR_TASK, which drops the existing task stack. 401 and every other failure
                    // only show a toast.
                    if (baseResult.status == 405) {//退出登录,返回到登录页面
                        UserModel.getInstance().logout();
                        Intent intent = new Intent(getHostActivity(), LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else if (baseResult.status == 401) {//没有加装报警
                        toast("未安装报警机");
                    } else {
                        toast(baseResult.des);
                    }
                }
                return suc;
            }
        }).flatMap(new Function<BaseResult, Publisher<GetDynamicKeyResult>>() {
            @Override
            public Publisher<GetDynamicKeyResult> apply(@io.reactivex.annotations.NonNull BaseResult baseResult) throws Exception {
                // The dynamic-key request runs only after SendJms returned status 0, and it
                // depends only on mac.
                return OtherAPI.getDynamicKey(mac);
            }
        }).subscribeWith(new MyDisposableSubscriber<GetDynamicKeyResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                toast(baseResult.des);
            }

            @Override
            public void onSuccess(GetDynamicKeyResult getDynamicKeyResult) {
                MyLog.d(getDynamicKeyResult.para);
                // A null para map only logs "error"; nothing is shown to the user.
                if (getDynamicKeyResult.para != null) {
                    String channleKey = getDynamicKeyResult.para.get("channelkey");
                    String key = getDynamicKeyResult.para.get("appID_encrypt");
                    String timeout = getDynamicKeyResult.para.get("timeout");
                    // Both channelkey and appID_encrypt must be non-empty to open the monitor, but
                    // only channelkey goes into MonitorData. timeout may be null and is passed
                    // through unchecked.
                    if (!TextUtils.isEmpty(channleKey) && !TextUtils.isEmpty(key)) {
                        Intent intent = new Intent(getHostActivity(), ConstantlyMonitorActivity.class);
                        final ConstantlyMonitorActivity.MonitorData data = new ConstantlyMonitorActivity.MonitorData();
                        data.mac = mac;
                        data.liftName = liftName;
                        data.brand = brand;
                        data.channlekey = channleKey;
                        data.timeout = timeout;
                        data.registerCode = RegisterCode;
                        data.iscall = iscall;
                        // MonitorData travels under the "DATA" extra, which is the key
                        // ConstantlyMonitorActivity must read.
                        intent.putExtra("DATA", data);
                        startActivity(intent);
                    }
                } else {
                    MyLog.d("error");
                }
            }
        });

    }

}

/*
 * Chooses a push-notification SDK from the device manufacturer and starts it. getSysPlatform maps
 * Build.MANUFACTURER to a PUSH_PLATFORM value. For the Xiaomi value, init registers with MiPush
 * using an app id and key read from manifest meta-data by getMetaData. For the Huawei value it
 * starts HMSAgent, and for every other value it starts JPush. reInitPush repeats only the Xiaomi
 * registration; initHuaweiPush connects HMSAgent and requests a token when the platform is Huawei.
 */
package com.dalrozo.propertymanagement.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.xiaomi.mipush.sdk.MiPushClient;

public class PushHelper {
    private static final String TAG = PushHelper.class.getSimpleName();

    public enum PUSH_PLATFORM {
        PLAT_JPUSH, PLAT_XIAOMI, PLAT_HUAWEI, PLAT_VIVO, PLAT_OPPO, PLAT_MEIZU, PLAT_SAMSUNG
    }

    /**
     * Matched as substrings of the lower-cased manufacturer, so "Xiaomi" and "XIAOMI" both hit
     * TYPE_XIAOMI.
     */
    private static final String TYPE_XIAOMI = "xiaomi";
    private static final String TYPE_HUAWEI = "huawei";
    private static final String TYPE_VIVO = "vivo";
    private static final String TYPE_OPPO = "oppo";
    private static final String TYPE_MEIZU = "meizu";
    private static final String TYPE_SAMSUNG = "samsung";

    /**
     * Holder class: the single instance is built by JVM class initialisation when getInstance
     * first touches PushHolder.
     */
    private static class PushHolder {
        private static final PushHelper SINGLETON = new PushHelper();
    }

    public static PushHelper getInstance() {
        return PushHolder.SINGLETON;
    }

    /**
     * Returns PLAT_XIAOMI only when the lower-cased manufacturer contains "xiaomi", and PLAT_JPUSH
     * in every other case, including an empty manufacturer. For example, "HUAWEI" gives PLAT_JPUSH
     * and "Xiaomi" gives PLAT_XIAOMI.
     */
    public static PUSH_PLATFORM getSysPlatform() {
        PUSH_PLATFORM platform;
        String manufacturer = android.os.Build.MANUFACTURER; // xiaomi huawei vivo oppo meizu
        Log.e(TAG, "MANUFACTURER [" + manufacturer + "]");
        platform = TextUtils.isEmpty(manufacturer) ? PUSH_PLATFORM.PLAT_JPUSH :
                manufacturer.toLowerCase().contains(TYPE_XIAOMI) ? PUSH_PLATFORM.PLAT_XIAOMI :
                        manufacturer.toLowerCase().contains(TYPE_HUAWEI) ? PUSH_PLATFORM.PLAT_JPUSH :
                                manufacturer.toLowerCase().contains(TYPE_VIVO) ? PUSH_PLATFORM.PLAT_JPUSH :
                                        manufacturer.toLowerCase().contains(TYPE_OPPO) ? PUSH_PLATFORM.PLAT_JPUSH :
                                                manufacturer.toLowerCase().contains(TYPE_MEIZU) ? PUSH_PLATFORM.PLAT_JPUSH :
                                                        manufacturer.toLowerCase().contains(TYPE_SAMSUNG) ? PUSH_PLATFORM.PLAT_JPUSH : PUSH_PLATFORM.PLAT_JPUSH;
        return platform;
    }

    /**
     * Connects to HMS with the activity, then asks for a push token once connected; both result
     * codes are only logged.
     */
    public void initHuaweiPush(Activity activity) {
        PUSH_PLATFORM platform = getSysPlatform();
        if (platform.equals(PUSH_PLATFORM.PLAT_HUAWEI)) {
            HMSAgent.connect(activity, new ConnectHandler() {
                @Override
                public void onConnect(int rst) {
                    Log.e(TAG, "HMS connect end:" + rst);
                    HMSAgent.Push.getToken(new GetTokenHandler() {
                        @Override
                        public void onResult(int rst) {
                            Log.e(TAG, "HMS get token: end" + rst);
                        }
                    });
                }
            });
        }
    }

    /**
     * Registers MiPush again, with the application context, for the Xiaomi value; every other
     * platform does nothing here.
     */
    public void reInitPush(Context context) {
        PUSH_PLATFORM platform = getSysPlatform();
        switch (platform) {
            case PLAT_XIAOMI:
                MiPushClient.registerPush(context.getApplicationContext(), getMetaData(context, "XIAOMI_APPID"), getMetaData(context, "XIAOMI_APPKEY"));
                break;
            case PLAT_HUAWEI:
                break;
            default:
                break;
        }
    }

    public void init(Context context) {
        PUSH_PLATFORM platform = getSysPlatform();
        Log.e(TAG, "[" + platform.name() + "] Push Initializing…");
        switch (platform) {
            case PLAT_XIAOMI:
                MiPushClient.registerPush(context, getMetaData(context, "XIAOMI_APPID"), getMetaData(context, "XIAOMI_APPKEY"));
                break;
            case PLAT_HUAWEI:
                // HMSAgent.init takes an Application, so any other Context is logged and skipped.
                if (context instanceof Application) {
                    HMSAgent.init((Application) context);
                } else {
                    Log.e(TAG, "Huawei Push Init Fail, Need Application Context.");
                }
                break;
            default:
                // Debug output is switched off before JPush starts.
                JPushInterface.setDebugMode(false);
                JPushInterface.init(context);
                break;
        }
    }

    /**
     * Returns the named manifest meta-data string with its first "xm" removed, so "xm12345"
     * becomes "12345". If the key is missing, getString yields null and replaceFirst throws; that
     * exception and a failed package lookup are both caught, leaving the empty string.
     */
    private String getMetaData(Context context, String key) {
        String data = "";
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            data = applicationInfo.metaData.getString(key).replaceFirst("xm", "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "[" + key + "] - [" + data + "]");
        return data;
    }
}

// Stand-in for Huawei's generated HMS agent com.huawei.android.hms.agent.HMSAgent (HMS push):
// connect and Push.getToken answer 0 (success) on the main thread.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public class HMSAgent {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static void connect(Activity activity, final ConnectHandler handler) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onConnect(0);
            }
        });
    }

    public static class Push {
        public static void getToken(final GetTokenHandler handler) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // No token is handed over here; with HMS the token itself reaches the app's
                    // push receiver, not this handler.
                    handler.onResult(0);
                }
            });
        }
    }
}

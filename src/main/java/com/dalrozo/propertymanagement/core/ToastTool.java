/*
 * Shows toasts from a dedicated HandlerThread. toast queues the text as a message, and the handler
 * on that thread builds one Toast with the context given to init, then reuses it by setting new
 * text. init must run before the first toast; otherwise that message is logged and dropped.
 */
package com.dalrozo.propertymanagement.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.dalrozo.propertymanagement.util.logger.MyLog;

public class ToastTool {
    /**
     * Shared across calls, so a new message replaces the text of the current toast instead of
     * stacking another one.
     */
    static Toast mToast;
    private static final int NOMAL = 1;

    HandlerThread handlerThread = new HandlerThread("mytoastthread");
    Handler handler;

    public static void toast(String msg){
        toastTool.toastSomething(msg);
    }
    /**
     * Created when the class loads, which starts the background thread once for the whole app.
     */
    private static ToastTool toastTool = new ToastTool();
    private static Context context;

    public static void init(Context c){
        context = c;
    }

    public ToastTool() {
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case NOMAL: {
                        String s = (String) msg.obj;
                        if (mToast == null && !TextUtils.isEmpty(s)) {
                            if(context == null){
                                MyLog.d("请先手动初始化");
                                break;
                            }
                            mToast = Toast.makeText(context, s, Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(s);
                        }
                        try {
                            mToast.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                    default:
                        break;

                }
            }
        };
    }


    private void toastSomething(String msg) {
        // Empty or null text returns here and never reaches the handler.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Message msgMsg = Message.obtain();
        msgMsg.what = NOMAL;
        msgMsg.obj = msg;
        handler.sendMessage(msgMsg);
    }

}

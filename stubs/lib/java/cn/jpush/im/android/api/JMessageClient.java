// Stand-in for the JMessage (JPush IM) SDK's cn.jpush.im.android.api.JMessageClient: accounts are
// kept in memory. Login of an unknown user answers 801003, a wrong password 801004; register adds
// the account (898001 if it exists); after a successful login getMyInfo() returns that user until
// the next init (a new app process). Answers arrive on the main thread.
package cn.jpush.im.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

public class JMessageClient {
    private static final Map<String, String> accounts = new HashMap<>();
    private static UserInfo myInfo;

    public static void init(Context context) {
        // Forgets the signed-in user; JMessage keeps the last login across app restarts.
        myInfo = null;
    }

    public static UserInfo getMyInfo() {
        return myInfo;
    }

    public static void login(String userName, String password, BasicCallback callback) {
        synchronized (accounts) {
            if (!accounts.containsKey(userName)) {
                answer(callback, 801003, "user not exist");
            } else if (!accounts.get(userName).equals(password)) {
                answer(callback, 801004, "invalid password");
            } else {
                myInfo = new UserInfo(userName);
                answer(callback, 0, "Success");
            }
        }
    }

    public static void register(String userName, String password, BasicCallback callback) {
        synchronized (accounts) {
            if (accounts.containsKey(userName)) {
                answer(callback, 898001, "user exist");
            } else {
                accounts.put(userName, password);
                answer(callback, 0, "Success");
            }
        }
    }

    private static void answer(final BasicCallback callback, final int code, final String desc) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(code, desc);
            }
        });
    }
}

package com.dalrozo.propertymanagement.util.logger;

import android.util.Log;

/**
 * The app's logger: every call goes to android.util.Log under one tag unless a tag is given.
 */
public class MyLog {
    private static final String TAG = "PropertyManagement";

    public static void d(Object msg) {
        // String.valueOf turns null into "null", as android.util.Log throws on a null message.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}

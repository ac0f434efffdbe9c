package com.dalrozo.propertymanagement.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrozo.propertymanagement.App;

/**
 * The app's settings in one SharedPreferences file, keyed by the SpConstant names. A missing
 * string reads as "" and a missing int as 0.
 */
public class SPUtils {
    private static final String FILE = "propertymanagement";

    private static SharedPreferences sp() {
        // Needs App.onCreate to have run, since the context comes from App.getInstance.
        return App.getInstance().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getString(SpConstant key) {
        return sp().getString(key.getName(), "");
    }

    public static void putString(SpConstant key, String value) {
        // apply writes to disk in the background; a getString right after already sees the new
        // value.
        sp().edit().putString(key.getName(), value).apply();
    }

    public static int getInt(SpConstant key) {
        return sp().getInt(key.getName(), 0);
    }

    public static void putInt(SpConstant key, int value) {
        sp().edit().putInt(key.getName(), value).apply();
    }
}

package com.dalrozo.propertymanagement.database;

import android.content.Context;

import com.dalrozo.propertymanagement.App;
import com.dalrozo.propertymanagement.database.greendao.DaoMaster;
import com.dalrozo.propertymanagement.database.greendao.DaoSession;

/**
 * The app's greenDAO database (DB_NAME) and its one session. App.onCreate opens it; before that,
 * the first getSingleTon opens it on App's context.
 */
public class GreenDaoUtils {
    private static final String DB_NAME = "propertymanagement.db";
    private static GreenDaoUtils singleTon;
    private final DaoSession mDaoSession;

    private GreenDaoUtils(Context context) {
        // DevOpenHelper drops every table when SCHEMA_VERSION rises, so such an upgrade loses all
        // stored rows.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_NAME);
        mDaoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    /**
     * Opens the database on this context, replacing a session opened before (a new App).
     */
    public static synchronized void init(Context context) {
        // The application context is used, so the session never holds on to an activity.
        singleTon = new GreenDaoUtils(context.getApplicationContext());
    }

    public static synchronized GreenDaoUtils getSingleTon() {
        if (singleTon == null) {
            init(App.getInstance());
        }
        return singleTon;
    }

    public DaoSession getmDaoSession() {
        return mDaoSession;
    }
}

package com.dalrozo.propertymanagement;

import android.app.Application;

import com.dalrozo.propertymanagement.core.PushHelper;
import com.dalrozo.propertymanagement.core.ToastTool;
import com.dalrozo.propertymanagement.database.GreenDaoUtils;
import com.dalrozo.propertymanagement.model.IMMsgModel;
import com.dalrozo.propertymanagement.model.MaintanceModel;
import com.dalrozo.propertymanagement.service.LocationService;
import com.dalrozo.propertymanagement.util.compresshelper.CompressHelper;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.eventbus.EventBus;

/**
 * The application: the back end's address, push, the database, the location service, WeChat,
 * and the IM message counter that drives IMMsgModel's fetch rounds.
 */
public class App extends Application {
    private static final String DEFAULT_HOST = "http://localhost:8080";
    private static final String WX_APP_ID = "wx0000000000000000";

    /**
     * The back end's address, from the system property server.url (read again by each new App
     * in onCreate).
     */
    public static String host = System.getProperty("server.url", DEFAULT_HOST);
    private static App instance;

    /**
     * 1 on the normal server, 2 on a test server (the about page marks the version then).
     */
    public int ip = 1;
    /**
     * IM messages announced and not yet fetched: addMessage adds one, each IMMsgModel round takes
     * one off and runs again while some are left.
     */
    public volatile int count;
    public LocationService locationService;
    public boolean noticeHasShow;
    private IWXAPI wxapi;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the inits below, so any of them that reaches App.getInstance() gets this App
        // rather than null or an earlier one.
        instance = this;
        // The static initializer runs once per class load, so a server.url set after the class
        // loaded reaches host only here.
        host = System.getProperty("server.url", DEFAULT_HOST);
        ToastTool.init(this);
        PushHelper.getInstance().init(this);
        JMessageClient.init(this);
        GreenDaoUtils.init(this);
        MaintanceModel.init(this);
        locationService = new LocationService(this);
    }

    public String getHost() {
        return host;
    }

    public IWXAPI getWXAPI() {
        // Created and registered on the first call only; later calls return the same API object.
        if (wxapi == null) {
            wxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
            wxapi.registerApp(WX_APP_ID);
        }
        return wxapi;
    }

    /**
     * After the IM login: from now on every incoming IM message calls addMessage (registering
     * again changes nothing).
     */
    public void registerJMessage() {
        // The check keeps a second call from registering this App on the bus twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Called on JMessage's event bus for each incoming message.
     */
    public void onEvent(MessageEvent event) {
        // The event bus finds this handler by its name and MessageEvent parameter, so renaming
        // either stops delivery.
        addMessage();
    }

    /**
     * New messages are waiting on the server: count one more and start fetching (a round
     * already running fetches again for it).
     */
    public void addMessage() {
        // Counted before start, so a round already running sees the new message when it checks
        // what is left.
        count++;
        IMMsgModel.start();
    }

    /**
     * A compressed copy of the image at path, in the cache folder.
     */
    public File compress(String path) {
        return CompressHelper.getDefault(this).compressToFile(new File(path));
    }
}

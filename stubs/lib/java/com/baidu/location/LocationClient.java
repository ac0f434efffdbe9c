// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (a device service): once
// started it reports one fix to its listeners on the main thread, taken from the system properties
// location.lat, location.lng and location.addr (defaults: central Wuhan).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    /** Starting a started client does nothing; stop() first to get a new fix. */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        // One fix per start; Baidu's client keeps reporting every scanSpan ms when that is 1000 or
        // more.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = new BDLocation(
                        Double.parseDouble(System.getProperty("location.lat", "30.563043")),
                        Double.parseDouble(System.getProperty("location.lng", "114.35084")),
                        System.getProperty("location.addr", "湖北省武汉市武昌区"));
                for (BDLocationListener l : new ArrayList<>(listeners)) {
                    l.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}

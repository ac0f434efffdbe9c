package com.dalrozo.propertymanagement.service;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * The app's one location client (App.locationService): screens register a listener, start it,
 * and unregister and stop it when they leave.
 */
public class LocationService {
    private final LocationClient client;
    private LocationClientOption option;

    public LocationService(Context context) {
        // The application context keeps the client from holding on to an activity.
        client = new LocationClient(context.getApplicationContext());
    }

    public void registerListener(BDLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void unregisterListener(BDLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    /**
     * The default option: high accuracy, one fix per start (no scan span), with the address.
     */
    public LocationClientOption getOption() {
        // Built once and shared; a caller changing it changes it for every later caller.
        if (option == null) {
            option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setScanSpan(0);
            option.setIsNeedAddress(true);
            option.setOpenGps(true);
            option.setLocationNotify(false);
            option.setIgnoreKillProcess(true);
        }
        return option;
    }

    public void setLocationOption(LocationClientOption option) {
        // Only this applies an option to the client; getOption just builds one, so callers pass it
        // here before start.
        client.setLocOption(option);
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}

/*
 * Device details for requests: the SDK level as text and the model come from Build, while
 * Appversion is left unset here.
 */
package com.dalrozo.propertymanagement.network.request;

import android.os.Build;

import java.io.Serializable;

public class DeviceInfo implements Serializable {

    public String Appversion;
    public String OsVersion = "" + Build.VERSION.SDK_INT;
    public String ModelVersion = Build.MODEL;
}

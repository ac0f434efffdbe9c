/*
 * Response for an app version check, with public fields that the reply's parser fills in directly;
 * toString prints every field and quotes the String ones.
 */
package com.dalrozo.propertymanagement.network.result.other;

import com.dalrozo.propertymanagement.network.result.BaseResult;

public class ApkVersionResult extends BaseResult {
    /**
     * An int, so versions compare numerically, unlike the String versionName.
     */
    public int versionCode;
    public boolean forceUpdate;
    public String versionName;
    public String url;
    public String descrption;
    public String AppType;//00：电梯维保 01：安防系统 02：日常巡查 99：旧版本可忽略

    @Override
    public String toString() {
        return "ApkVersionResult{" +
                "versionCode=" + versionCode +
                ", forceUpdate=" + forceUpdate +
                ", versionName='" + versionName + '\'' +
                ", url='" + url + '\'' +
                ", descrption='" + descrption + '\'' +
                ", AppType='" + AppType + '\'' +
                '}';
    }
}

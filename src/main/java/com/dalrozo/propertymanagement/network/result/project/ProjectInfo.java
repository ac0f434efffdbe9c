/*
 * One entry holding a name, a GUID, a lift count, a further count and an address, all as Strings,
 * plus a public selected flag. It is a BaseResult and is also Serializable, so it can stand alone
 * as a reply and also serve as an element of the summary list.
 */
package com.dalrozo.propertymanagement.network.result.project;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.io.Serializable;

public class ProjectInfo extends BaseResult implements Serializable {
    private String YzName;
    private String YzGuid;
    private String LiftCount;
    private String baCount;
    private String yzAddress;
    /**
     * Has no accessors; code sets and reads it directly.
     */
    public boolean selected;


    public String getYzAddress() {
        return yzAddress;
    }

    public void setYzAddress(String yzAddress) {
        this.yzAddress = yzAddress;
    }

    public String getYzGuid() {
        return YzGuid;
    }

    public void setYzGuid(String yzGuid) {
        YzGuid = yzGuid;
    }

    public String getYzName() {
        return YzName;
    }

    public void setYzName(String yzName) {
        YzName = yzName;
    }

    public String getLiftCount() {
        return LiftCount;
    }

    public void setLiftCount(String liftCount) {
        LiftCount = liftCount;
    }

    public String getBaCount() {
        return baCount;
    }

    public void setBaCount(String baCount) {
        this.baCount = baCount;
    }
}

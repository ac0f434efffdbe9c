/*
 * Carries one record's details as plain String fields: two GUIDs, a time, a floor, an area name,
 * an address, an internal number, a lift id, a register code, two user fields and a screen path.
 * Each field has a getter and a setter that pass the value through with no conversion or checks.
 */
package com.dalrozo.propertymanagement.network.result.project;

import com.dalrozo.propertymanagement.network.result.BaseResult;

public class GetClipboardKrInfoResult extends BaseResult {

    private String gzGuid;
    private String yzGuid;
    private String gzTime;
    /**
     * floor is a String here, unlike the int Floor in the lift run data, so no numeric parsing
     * happens.
     */
    private String floor;
    private String areaName;
    private String address;
    /**
     * The field is spelled interalNum while its accessors use InternalNum. A mapper that matches
     * fields by name binds the key interalNum, while one that goes through the getter and setter
     * binds internalNum, so renaming either side changes which key is read.
     */
    private String interalNum;
    private String liftId;
    private String registerCode;
    private String wyUser;
    private String wbUser;
    private String screenPath;

    public String getGzGuid() {
        return gzGuid;
    }

    public void setGzGuid(String gzGuid) {
        this.gzGuid = gzGuid;
    }

    public String getYzGuid() {
        return yzGuid;
    }

    public void setYzGuid(String yzGuid) {
        this.yzGuid = yzGuid;
    }

    public String getGzTime() {
        return gzTime;
    }

    public void setGzTime(String gzTime) {
        this.gzTime = gzTime;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getInternalNum() {
        return interalNum;
    }

    public void setInternalNum(String interalNum) {
        this.interalNum = interalNum;
    }

    public String getLiftId() {
        return liftId;
    }

    public void setLiftId(String liftId) {
        this.liftId = liftId;
    }

    public String getRegisterCode() {
        return registerCode;
    }

    public void setRegisterCode(String registerCode) {
        this.registerCode = registerCode;
    }

    public String getWyUser() {
        return wyUser;
    }

    public void setWyUser(String wyUser) {
        this.wyUser = wyUser;
    }

    public String getWbUser() {
        return wbUser;
    }

    public void setWbUser(String wbUser) {
        this.wbUser = wbUser;
    }

    public String getScreenPath() {
        return screenPath;
    }

    public void setScreenPath(String screenPath) {
        this.screenPath = screenPath;
    }
}

/*
 * Holds one detailed record that can pass through Java serialization: identity fields such as
 * LiftID and RegisterCode, address texts, answer and arrival times, remarks, coordinates, judge
 * fields, a completion status and a list of picture items. Most fields are private with get/set
 * pairs, while FinishStatus, the KrJudge fields, HasDone and HelpPicUrl are public and have none.
 * Nothing computes or checks values, so every getter returns what was last set, or null, 0 or
 * false when nothing was.
 */
package com.dalrozo.propertymanagement.network.result.liftstatus;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.io.Serializable;
import java.util.List;

/**
 * Trapped-person record detail. Serializable so it can be handed to another screen. The nested
 * PicListItem is Serializable as well.
 */
public class GetKrInfoResult extends BaseResult implements Serializable {

    /**
     * IsOldChild : string
     * GzRemark : string
     * Hsjcrs : string
     * ReachManName : string
     * ReachTime : string
     * Longitude : string
     * Latitude : string
     * FinishTime : string
     * CompleteRemark : string
     * PicList : [{"PicGuidID":"string","PicURL":"string"}]
     * YzName : string
     * Address : string
     * InternalNum : string
     * LiftID : string
     * RegisterCode : string
     * LiftType : string
     * Bklc : string
     * GzTime : string
     * WbAnswerUser : string
     * WbAnswerTime : string
     * KfAnswerUser : string
     * KfAnswerTime : string
     * GzGuid : string
     * FinishRemark : string
     * Bkrs : string
     * WatchDevice : string
     * IsOnline : string
     */

    public int FinishStatus ; //0末完工 1完工申请 2完工已处理

    /**
     * The four KrJudge fields are public Strings with no accessors, so they are read and written
     * directly.
     */
    public String KrJudgeType; //困人判定 厂家原因 IsOldChild
    public String KrJudgeRemark; //困人判定说明 IsOldChild
    public String KrJudgeUserName; //判定人员 IsOldChild
    public String KrJudgeTime; //判定时间 IsOldChild

    /**
     * HasDone defaults to false and HelpPicUrl to null when nothing assigns them.
     */
    public boolean HasDone;
    public String HelpPicUrl;
    /**
     * IsOnline is a String while isDeviceOnline below is an int; they are separate fields with
     * separate accessors, and setting one never changes the other.
     */
    private String IsOnline;
    private String YzName;
    /**
     * Address and the fields that follow hold raw text; no trimming or validation happens anywhere
     * in this class.
     */
    private String Address;
    private String InternalNum;
    private String LiftID;
    private String RegisterCode;
    private String LiftType;
    private String Bklc;
    /**
     * Times such as GzTime, WbAnswerTime and KfAnswerTime are raw Strings; no parsing or format
     * check happens here, so their format is whatever the sender used.
     */
    private String GzTime;
    private String WbAnswerUser;
    private String WbAnswerTime;
    private String KfAnswerUser;
    private String KfAnswerTime;
    private String GzGuid;
    private String FinishRemark;
    private String Bkrs;
    private String WatchDevice;
    /**
     * Jk, isDeviceOnline, Brand and BaMac don't appear in the sample block above.
     */
    private String Jk;
    /**
     * Its lowercase name differs from the capitalized style of the other fields, but the accessors
     * are still getIsDeviceOnline and setIsDeviceOnline; unset, it reads 0.
     */
    private int isDeviceOnline;
    private String Brand;
    private String BaMac;

    /**
     * IsOldChild is a String, not a boolean, so any check on it is a text comparison and a null
     * value must be handled.
     */
    private String IsOldChild;
    private String GzRemark;
    private String Hsjcrs;
    private String ReachManName;
    private String ReachTime;
    /**
     * Longitude and Latitude are kept as Strings, so callers must parse them before using them as
     * coordinates; a null or non-numeric value fails at that parse.
     */
    private String Longitude;
    private String Latitude;
    private String FinishTime;
    private String CompleteRemark;
    /**
     * PicGuidID : string
     * PicURL : string
     */

    private List<PicListItem> PicList;

    public String getIsOnline() {
        return IsOnline;
    }

    public void setIsOnline(String isOnline) {
        IsOnline = isOnline;
    }

    public String getYzName() {
        return YzName;
    }

    public void setYzName(String yzName) {
        YzName = yzName;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getInternalNum() {
        return InternalNum;
    }

    public void setInternalNum(String internalNum) {
        InternalNum = internalNum;
    }

    public String getLiftID() {
        return LiftID;
    }

    public void setLiftID(String liftID) {
        LiftID = liftID;
    }

    public String getRegisterCode() {
        return RegisterCode;
    }

    public void setRegisterCode(String registerCode) {
        RegisterCode = registerCode;
    }

    public String getLiftType() {
        return LiftType;
    }

    public void setLiftType(String liftType) {
        LiftType = liftType;
    }

    public String getBklc() {
        return Bklc;
    }

    public void setBklc(String bklc) {
        Bklc = bklc;
    }

    public String getGzTime() {
        return GzTime;
    }

    public void setGzTime(String gzTime) {
        GzTime = gzTime;
    }

    public String getWbAnswerUser() {
        return WbAnswerUser;
    }

    public void setWbAnswerUser(String wbAnswerUser) {
        WbAnswerUser = wbAnswerUser;
    }

    public String getWbAnswerTime() {
        return WbAnswerTime;
    }

    public void setWbAnswerTime(String wbAnswerTime) {
        WbAnswerTime = wbAnswerTime;
    }

    public String getKfAnswerUser() {
        return KfAnswerUser;
    }

    public void setKfAnswerUser(String kfAnswerUser) {
        KfAnswerUser = kfAnswerUser;
    }

    public String getKfAnswerTime() {
        return KfAnswerTime;
    }

    public void setKfAnswerTime(String kfAnswerTime) {
        KfAnswerTime = kfAnswerTime;
    }

    public String getGzGuid() {
        return GzGuid;
    }

    public void setGzGuid(String gzGuid) {
        GzGuid = gzGuid;
    }

    public String getFinishRemark() {
        return FinishRemark;
    }

    public void setFinishRemark(String finishRemark) {
        FinishRemark = finishRemark;
    }

    public String getBkrs() {
        return Bkrs;
    }

    public void setBkrs(String bkrs) {
        Bkrs = bkrs;
    }

    public String getIsOldChild() {
        return IsOldChild;
    }

    public void setIsOldChild(String isOldChild) {
        IsOldChild = isOldChild;
    }

    public String getGzRemark() {
        return GzRemark;
    }

    public void setGzRemark(String gzRemark) {
        GzRemark = gzRemark;
    }

    public String getHsjcrs() {
        return Hsjcrs;
    }

    public void setHsjcrs(String hsjcrs) {
        Hsjcrs = hsjcrs;
    }

    public String getReachManName() {
        return ReachManName;
    }

    public void setReachManName(String reachManName) {
        ReachManName = reachManName;
    }

    public String getReachTime() {
        return ReachTime;
    }

    public void setReachTime(String reachTime) {
        ReachTime = reachTime;
    }

    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    public String getFinishTime() {
        return FinishTime;
    }

    public void setFinishTime(String finishTime) {
        FinishTime = finishTime;
    }

    public String getCompleteRemark() {
        return CompleteRemark;
    }

    public void setCompleteRemark(String completeRemark) {
        CompleteRemark = completeRemark;
    }

    public List<PicListItem> getPicList() {
        return PicList;
    }

    /**
     * Stores the given reference as is, without copying, so later changes to the caller's list
     * show up here. Java serialization of this object also writes this list, so the list instance
     * and each PicListItem in it must be Serializable or writing throws NotSerializableException;
     * a null list is written as null.
     */
    public void setPicList(List<PicListItem> picList) {
        PicList = picList;
    }

    public String getWatchDevice() {
        return WatchDevice;
    }

    public void setWatchDevice(String watchDevice) {
        WatchDevice = watchDevice;
    }

    public String getJk() {
        return Jk;
    }

    public void setJk(String jk) {
        Jk = jk;
    }

    public int getIsDeviceOnline() {
        return isDeviceOnline;
    }

    /**
     * Uses this. because the parameter has the same name as the field; the other setters here
     * avoid that by lowercasing the parameter.
     */
    public void setIsDeviceOnline(int isDeviceOnline) {
        this.isDeviceOnline = isDeviceOnline;
    }

    public String getBrand() {
        return Brand;
    }

    public void setBrand(String brand) {
        Brand = brand;
    }

    public String getBaMac() {
        return BaMac;
    }

    public void setBaMac(String baMac) {
        BaMac = baMac;
    }

    /**
     * Serializable, like the enclosing class.
     */
    public static class PicListItem implements Serializable {
        /**
         * PicGuidID and PicURL are plain Strings, so the item serializes with no custom handling.
         */
        private String PicGuidID;
        private String PicURL;

        public String getPicGuidID() {
            return PicGuidID;
        }

        public void setPicGuidID(String picGuidID) {
            PicGuidID = picGuidID;
        }

        public String getPicURL() {
            return PicURL;
        }

        public void setPicURL(String picURL) {
            PicURL = picURL;
        }
    }
}

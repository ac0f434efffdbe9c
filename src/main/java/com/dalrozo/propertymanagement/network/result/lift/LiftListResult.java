/*
 * Represents one page of a list: header texts, a HasMore flag and a list of LiftListBean rows. The
 * header fields are private behind get/set pairs, while YcList is a public field typed with an
 * item class from the maintenance package and has no accessors. Only the nested row bean declares
 * Serializable, so a single row can go through Java serialization on its own terms. Nothing here
 * computes or checks values.
 */
package com.dalrozo.propertymanagement.network.result.lift;

import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.maintenance.GetLiftYcForMonthResult;

import java.io.Serializable;
import java.util.List;

public class LiftListResult extends BaseResult {

    /**
     * HasMore : true
     * LiftCount : string
     * YzName : string
     * YzGuid : string
     * LiftList : [{"LiftID":"string","Address":"string","InternalNum":"string","RegisterCode":"string","LiftType":"string","Brand":"string",
     * "WatchDevice":"string"}]
     */

    private String YzGuid;
    private String YzName;
    /**
     * LiftCount is a String, not a number, so callers that need arithmetic must parse it and
     * handle a null or non-numeric value.
     */
    private String LiftCount;
    private boolean HasMore;
    /**
     * Null until setLiftList is called; nothing here initializes it to an empty list, so callers
     * iterating it must check for null.
     */
    private List<LiftListBean> LiftList;

    /**
     * Public and without accessors; it also stays null unless assigned.
     */
    public List<GetLiftYcForMonthResult.YcListItem> YcList;

    public String getYzGuid() {
        return YzGuid;
    }

    public void setYzGuid(String YzGuid) {
        this.YzGuid = YzGuid;
    }

    public String getYzName() {
        return YzName;
    }

    public void setYzName(String YzName) {
        this.YzName = YzName;
    }

    public String getLiftCount() {
        return LiftCount;
    }

    public void setLiftCount(String LiftCount) {
        this.LiftCount = LiftCount;
    }

    public boolean isHasMore() {
        return HasMore;
    }

    public void setHasMore(boolean HasMore) {
        this.HasMore = HasMore;
    }

    public List<LiftListBean> getLiftList() {
        return LiftList;
    }

    public void setLiftList(List<LiftListBean> LiftList) {
        this.LiftList = LiftList;
    }

    /**
     * Declares Serializable so rows can pass through Java serialization; every field is a String,
     * so no field needs extra handling for that.
     */
    public static class LiftListBean implements Serializable{
        /**
         * LiftID : string
         * Address : string
         * InternalNum : string
         * RegisterCode : string
         * LiftType : string
         * Brand : string
         * WatchDevice : string
         */

        private String LiftID;
        private String Address;
        private String InternalNum;
        private String RegisterCode;
        private String LiftType;
        private String Brand;
        private String WatchDevice;
        /**
         * BaMac, BaOK and IsOnline are absent from the sample block above and are all Strings,
         * including IsOnline, which GetKrListResult.KrListItem keeps as an int.
         */
        private String BaMac;
        private String BaOK;
        private String IsOnline;

        /**
         * rowId is lowercase unlike the other fields and is not part of the sample block.
         */
        private String rowId;

        public String getRowId() {
            return rowId;
        }

        public void setRowId(String rowId) {
            this.rowId = rowId;
        }

        public String getLiftID() {
            return LiftID;
        }

        /**
         * The lowercase parameter differs from the field name, so the bare assignment reaches the
         * field; renaming the parameter to LiftID would require a this. prefix.
         */
        public void setLiftID(String liftID) {
            LiftID = liftID;
        }

        public String getRegisterCode() {
            return RegisterCode;
        }

        public void setRegisterCode(String registerCode) {
            RegisterCode = registerCode;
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

        public String getLiftType() {
            return LiftType;
        }

        public void setLiftType(String liftType) {
            LiftType = liftType;
        }

        public String getBrand() {
            return Brand;
        }

        public void setBrand(String brand) {
            Brand = brand;
        }

        public String getWatchDevice() {
            return WatchDevice;
        }

        public void setWatchDevice(String watchDevice) {
            WatchDevice = watchDevice;
        }

        public String getBaMac() {
            return BaMac;
        }

        public void setBaMac(String baMac) {
            BaMac = baMac;
        }

        public String getBaOK() {
            return BaOK;
        }

        public void setBaOK(String baOK) {
            BaOK = baOK;
        }

        public String getIsOnline() {
            return IsOnline;
        }

        public void setIsOnline(String isOnline) {
            IsOnline = isOnline;
        }
    }
}

/*
 * Describes a paged lift search result under BaseResult: a site's Yz fields, a lift count and a
 * list of LiftListItem rows. HasMore tells the caller whether a further page can be requested, and
 * Jk tells whether this call counted toward usage. Each LiftListItem holds one lift's identity,
 * brand, device and status fields as text, except IsOnline and the position fields, which are
 * ints. Fields are private with getters and setters, apart from a few public fields on the item
 * that are read and written directly.
 */
package com.dalrozo.propertymanagement.network.result.liftstatus;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.io.Serializable;
import java.util.List;

/**
 * 电梯检索
 */
public class GetLiftListResult extends BaseResult {

    private String YzGuid;
    private String YzName;
    /**
     * LiftCount is kept as text, so using it as a number needs a parse that can fail on null or
     * non-numeric input.
     */
    private String LiftCount;
    private String Jk;//记录返回客户端是否计扣本次调用次数，请客户端记录用量。（计扣则调用后记录用量+1）

    //当返回“HasMore:true”时，可以调用“下一页”
    private boolean HasMore;

    private List<LiftListItem> LiftList;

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

    public String getJk() {
        return Jk;
    }

    public void setJk(String jk) {
        Jk = jk;
    }

    /**
     * The accessor is named hasMore rather than getHasMore, and it returns false when the field
     * was never set.
     */
    public boolean hasMore() {
        return HasMore;
    }

    public void setHasMore(boolean hasMore) {
        HasMore = hasMore;
    }

    /**
     * Returns the stored list itself, or null when none was set, since the field has no empty
     * default.
     */
    public List<LiftListItem> getLiftList() {
        return LiftList;
    }

    public void setLiftList(List<LiftListItem> liftList) {
        LiftList = liftList;
    }

    /**
     * Serializable lets an item go through Java serialization; every field is a String or an int,
     * so none blocks it. No serialVersionUID is declared, so the JVM computes one from the class
     * shape and any change to the fields alters it.
     */
    public static class LiftListItem implements Serializable {

        private String Brand;
        private String BrandImg;

        private String rowId;

        private String LiftID;
        private String RegisterCode;
        private String Address;
        private String InternalNum;
        private String LiftType;
        private String WatchDevice;
        private String BaMac;

        /**
         * Each Sign and Remark pair (Wb, Bz, Xj) is stored as two separate strings with nothing
         * tying them together; BaOK and UnnormalNum are also text rather than a boolean or a
         * number.
         */
        private String BaOK;
        private String WbSign;
        private String WbRemark;
        private String BzSign;
        private String BzRemark;
        private String XjSign;
        private String UnnormalNum;
        private String XjRemark;

        /**
         * IsOnline is an int, so it reads 0 when it was never set.
         */
        private int IsOnline;


        /**
         * Disp, Rank, Open, Floor and UpOrDown have no accessors and are used as public fields;
         * the three ints default to 0.
         */
        public String Disp;
        public String Rank;
        public int Open, Floor, UpOrDown;

        public String getRowId() {
            return rowId;
        }

        public String getBrandImg() {
            return BrandImg;
        }

        public void setBrandImg(String brandImg) {
            BrandImg = brandImg;
        }

        /**
         * getIsOnline returns the raw int with no mapping to a boolean.
         */
        public int getIsOnline() {
            return IsOnline;
        }

        public void setIsOnline(int isOnline) {
            IsOnline = isOnline;
        }

        public void setRowId(String rowId) {
            this.rowId = rowId;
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

        public String getWbSign() {
            return WbSign;
        }

        public void setWbSign(String wbSign) {
            WbSign = wbSign;
        }

        public String getWbRemark() {
            return WbRemark;
        }

        public void setWbRemark(String wbRemark) {
            WbRemark = wbRemark;
        }

        public String getBzSign() {
            return BzSign;
        }

        public void setBzSign(String bzSign) {
            BzSign = bzSign;
        }

        public String getBzRemark() {
            return BzRemark;
        }

        public void setBzRemark(String bzRemark) {
            BzRemark = bzRemark;
        }

        public String getXjSign() {
            return XjSign;
        }

        public void setXjSign(String xjSign) {
            XjSign = xjSign;
        }

        public String getUnnormalNum() {
            return UnnormalNum;
        }

        public void setUnnormalNum(String unnormalNum) {
            UnnormalNum = unnormalNum;
        }

        public String getXjRemark() {
            return XjRemark;
        }

        public void setXjRemark(String xjRemark) {
            XjRemark = xjRemark;
        }
    }
}

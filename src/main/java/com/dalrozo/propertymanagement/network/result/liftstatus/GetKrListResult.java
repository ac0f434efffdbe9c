/*
 * Holds one page of records: header texts, a HasMore flag and a list of KrListItem rows, plus a
 * static factory that builds a page in memory without any network call. The factory fills status
 * and des, copies HasMore from its argument, turns the page number and a size string into an index
 * range and creates one item per index. Items mix public fields with private get/set pairs; rowId
 * and the fields after FinishStatus are the private ones.
 */
package com.dalrozo.propertymanagement.network.result.liftstatus;

import android.util.Log;

import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.util.common.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GetKrListResult extends BaseResult {


    /**
     * YzGuid : string
     * YzName : string
     * LiftCount : string
     * KrCount : string
     * HasMore : true
     * KrList : [{"GzGuid":"string","Address":"string","InternalNum":"string","LiftID":"string","RegisterCode":"string","LiftType":"string",
     * "Bklc":"string","Bkrs":"string","IsOldChild":"string","GzTime":"string","FinishRemark":"string"}]
     */

    private String YzGuid;
    private String YzName;
    private String LiftCount;
    private String KrCount;
    private boolean HasMore;
    private List<KrListItem> KrList;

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

    public String getKrCount() {
        return KrCount;
    }

    public void setKrCount(String krCount) {
        KrCount = krCount;
    }

    /**
     * Named hasMore rather than isHasMore or getHasMore, so JavaBeans-style property lookup does
     * not treat it as the HasMore getter.
     */
    public boolean hasMore() {
        return HasMore;
    }

    public void setHasMore(boolean hasMore) {
        HasMore = hasMore;
    }

    public List<KrListItem> getKrList() {
        return KrList;
    }

    public void setKrList(List<KrListItem> krList) {
        KrList = krList;
    }

    public static class KrListItem implements Serializable {

        /**
         * HasView defaults to false on a new item.
         */
        public boolean HasView;
        /**
         * Starts as an empty list, so reading it on a new item never gives null unless something
         * assigns null to this public field.
         */
        public ArrayList<String> PicList = new ArrayList<>();
        public String GzRemark;

        public String YzName;
        /**
         * IsOnline is an int here, while GetKrInfoResult keeps its IsOnline as a String.
         */
        public int IsOnline;
        public String BaMac;
        public String Brand;
        public String DoneRemark;
        private String rowId;

        public String getRowId() {
            return rowId;
        }

        public void setRowId(String rowId) {
            this.rowId = rowId;
        }

        public String WatchDevice;

        public int FinishStatus; //0末完工 1完工申请 2完工已处理

        private String GzGuid;
        private String Address;
        private String InternalNum;
        private String LiftID;
        private String RegisterCode;
        private String LiftType;
        private String Bklc;
        private String Bkrs;
        private String IsOldChild;
        private String GzTime;
        private String FinishRemark;
        private String KrJudgeType;

        public String getGzGuid() {
            return GzGuid;
        }

        public void setGzGuid(String gzGuid) {
            GzGuid = gzGuid;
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

        public String getKrJudgeType() {
            return KrJudgeType;
        }

        public void setKrJudgeType(String krJudgeType) {
            this.KrJudgeType = krJudgeType;
        }
    }


    /**
     * Returns a page built in memory with no network access. page is 1-based: item indexes start
     * at (page - 1) * pageSize. For page 2 and size "20" the start is 20 and the loop makes items
     * 20 through 39, each using its index as rowId, GzGuid, InternalNum, LiftID, RegisterCode,
     * Bklc and Bkrs. hasMore is copied as given and never derived from page or size.
     */
    public static GetKrListResult getKrListResultStub(boolean hasMore, int page, String size) {
        Log.d("", "getKrListResultStub hasMore = " + hasMore + "; page = " + page + "; size = " + size);
        GetKrListResult stubResult = new GetKrListResult();
        stubResult.status = 0;
        stubResult.des = "OK";
        stubResult.setHasMore(hasMore);

        List<KrListItem> stubList = new ArrayList<>();
        // Fallback used when size cannot be parsed.
        int pageSize =  20;
        try {
            // A null or non-numeric size such as "abc" throws NumberFormatException, which is
            // caught, leaving pageSize at 20. A size of "0" or a negative number parses fine and
            // makes the loop below run zero times, giving an empty list.
            pageSize = Integer.parseInt(size);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Page 1 starts at index 0; page 0 gives a negative start, for example -20 with size 20,
        // so items -20 to -1 are made. Very large page or size values overflow int in this product
        // and in the loop bound.
        int itemStartIndex = (page - 1) * pageSize;
        for (int i = itemStartIndex; i < itemStartIndex + pageSize; i ++) {
            KrListItem item = new KrListItem();
            item.setRowId(i+"");
            item.setGzGuid(i+"");
            item.setAddress("Address" + i);
            item.setInternalNum(i + "");
            item.setLiftID(i + "");
            item.setRegisterCode(i + "");
            item.setLiftType(i + "类电梯");
            item.setBklc(i + "");
            item.setBkrs(i + "");
            // Every item gets the same date: the current date as formatted by
            // DateUtil.getStringYMD at the time of the call.
            item.setGzTime(DateUtil.getStringYMD(new Date()));
            stubList.add(item);
        }
        stubResult.setKrList(stubList);
        // Logs the number of items actually created, which equals pageSize unless the loop ran
        // zero times.
        Log.d("", "getKrListResultStub size " + stubResult.getKrList().size());
        return stubResult;
    }

}

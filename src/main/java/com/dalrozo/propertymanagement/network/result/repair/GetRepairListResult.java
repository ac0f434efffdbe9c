/*
 * Holds a paged repair list for one Yz: counts, and GzListBean rows that each carry a nested list
 * of WxListBean name and time pairs.
 */
package com.dalrozo.propertymanagement.network.result.repair;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.ArrayList;
import java.util.List;

public class GetRepairListResult extends BaseResult {

    public boolean HasMore;
    public String YzGuid;
    public String YzName;
    /**
     * LiftCount and GzCount are Strings while wxCount and wbCount are ints, so the two pairs need
     * different handling before any arithmetic.
     */
    public String LiftCount;
    public String GzCount;
    public int wxCount;
    public int wbCount;

    public List<GzListBean> GzList;

    public static class GzListBean {

        /**
         * rowId is a String here, unlike the int rowId in GetGzListResult.GzItem.
         */
        public String rowId;
        public String GzGuid;
        public String Address;
        public String LiftType;
        public String InternalNum;
        public String RegisterCode;
        public String GzTime;
        public String GzType;
        public String GzRemark;
        public String WbUserNames;
        public String FinishRemark;
        public String LiftID;
        public boolean HasView;
        public String YzName;
        public int Score1;
        public int Score2;
        public int DX;
        public boolean WyHasPj;

        /**
         * Starts empty for each row, while the outer GzList stays null until assigned.
         */
        public List<WxListBean> WxList = new ArrayList<>();
    }

    public static class WxListBean {

        public String Name;
        public String Time;
    }
}

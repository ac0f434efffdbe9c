/*
 * Holds a paged Gz list response: header fields about one Yz, two int counts, and a list of GzItem
 * rows, each a flat record of public fields that callers read directly.
 */
package com.dalrozo.propertymanagement.network.result.repair;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.List;

public class GetGzListResult extends BaseResult {

    public boolean HasMore;
    public String YzGuid;
    public String YzName;
    public int rzCount;
    public int baCount;
    /**
     * Has no initializer, so it is null on a new instance; check before iterating.
     */
    public List<GzItem> GzList;

    public static class GzItem {

        public int rowId;
        public String GzGuid;
        public String GzCode;
        public String UpdateTime;
        public String Address;
        public String LiftType;
        public String InternalNum;
        public String RegisterCode;
        public String GzTime;
        public String GzRank;
        public String GzType;
        public String GzWay;
        public String GzResource;
        public String GzResourceType;
        public String GzRemark;
        public String GzKeepTime;
        public String ReceiveTime;
        public String WbyNames;
        public String WbUserNames;
        public String Suggest;
        public String FinishRemark;
        public String DoneRemark;
        public String LiftID;
        public String LateGzTimes;
        public boolean HasView;
        public String LiftAddress;
        /**
         * Primitive ints default to 0, so an hours or minutes value that was never set reads as
         * zero, not null as the String fields would.
         */
        public int KeepHours;
        public int KeepMinutes;
    }
}

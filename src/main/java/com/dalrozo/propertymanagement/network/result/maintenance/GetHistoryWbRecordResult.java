/*
 * Models a paged history response grouped in two levels: WbHistoryList has one WbHistoryItem per
 * WbData value, and each of those holds its WbRecordItem entries in WbRecordList.
 * RecordByLiftCount and RecordByDayCount are totals sent beside the list, and HasMore marks
 * whether more pages follow.
 */
package com.dalrozo.propertymanagement.network.result.maintenance;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.List;

public class GetHistoryWbRecordResult extends BaseResult {
    /**
     * ErrorCode : 0
     * ErrorMessage : 成功
     * RecordByLiftCount : 9
     * RecordByDayCount : 3
     * WbHistoryList : [{"WbData":"2016/1/15","WbLiftCount":"3","WbRecordList":[{"Address":"yz002-dt001-dy001-dity001-901","LiftType":"扶梯","RegisterCode":"gsd0004","WbGuid":"quier8","WbUsingTime":"5","OverdueDays":"7","PjRemark":"还行"}]}]
     */

    public String RecordByLiftCount;
    /**
     * Both totals are typed as String, so a caller that needs a number must parse them and handle
     * null or non-numeric text.
     */
    public String RecordByDayCount;

    public List<WbHistoryItem> WbHistoryList;

    public String LiftCount;
    public String YzName;
    public String YzGuid;

    /**
     * HasMore starts false, so a response without the key reads as the last page.
     */
    public boolean HasMore = false;

    public static class WbHistoryItem {
        /**
         * WbData : 2016/1/15
         * WbLiftCount : 3
         * WbRecordList : [{"Address":"yz002-dt001-dy001-dity001-901","LiftType":"扶梯","RegisterCode":"gsd0004","WbGuid":"quier8","WbUsingTime":"5","OverdueDays":"7","PjRemark":"还行"}]
         */

        public String WbData;
        public String WbLiftCount;
        public List<WbRecordItem> WbRecordList;
    }

    public static class WbRecordItem {
        /**
         * Address : yz002-dt001-dy001-dity001-901
         * LiftType : 扶梯
         * RegisterCode : gsd0004
         * WbGuid : quier8
         * WbUsingTime : 5
         * OverdueDays : 7
         * PjRemark : 还行
         */
        public String InternalNum;
        public String LiftID;

        public String Address;
        public String LiftType;
        public String RegisterCode;
        public String WbGuid;
        public String WbUsingTime;
        public String OverdueDays;
        public String PjRemark;
    }
}

package com.dalrozo.propertymanagement.network.result.liftstatus;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.List;

/**
 * Paged fault warning history. YjHistoryList is not initialised and may be null.
 */
public class GetLiftGzyjListResult extends BaseResult {


    /**
     * HasMore : true
     * YjHistoryList : [{"GzGuid":"string","GzRemark":"string","GzRank":"string","GzTime":"string","Suggest":"string","YzName":"string",
     * "InternalNum":"string","LiftID":"string","RegisterCode":"string","WatchDevice":"string","Address":"string","GzCode":"string","GzType":"string",
     * "GZWay":"string"}]
     */

    public boolean HasMore;
    public List<YjHistoryListBean> YjHistoryList;


    public static class YjHistoryListBean {
        /**
         * GzGuid : string
         * GzRemark : string
         * GzRank : string
         * GzTime : string
         * Suggest : string
         * YzName : string
         * InternalNum : string
         * LiftID : string
         * RegisterCode : string
         * WatchDevice : string
         * Address : string
         * GzCode : string
         * GzType : string
         * GZWay : string
         */

        public String rowId;
        public String GzGuid;
        public String GzRemark;
        public String GzRank;
        public String GzTime;
        public String Suggest;
        public String YzName;
        public String InternalNum;
        public String LiftID;
        public String RegisterCode;
        public String WatchDevice;
        public String Address;
        public String GzCode;
        public String GzType;
        /**
         * The sample above spells this key "GZWay" while the field is GzWay, so a case-sensitive
         * mapper leaves it null for such a response.
         */
        public String GzWay;
        /**
         * exproted and rowId are not in the documented response fields. exproted defaults to
         * false.
         */
        public boolean exproted = false;
    }
}

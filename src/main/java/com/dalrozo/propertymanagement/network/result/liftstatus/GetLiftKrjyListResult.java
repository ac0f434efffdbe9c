/*
 * Pages a history list under BaseResult: HasMore tells whether another page exists and
 * JyHistoryList holds the rows, which stays null when not set since it has no default. Each row
 * keeps its fields as text, plus krPicList for a list of picture strings.
 */
package com.dalrozo.propertymanagement.network.result.liftstatus;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.List;

public class GetLiftKrjyListResult extends BaseResult {

    public boolean HasMore;
    public List<JyHistoryListBean> JyHistoryList;

    public static class JyHistoryListBean {

        /**
         * rowId and exported sit apart from the response fields; exported starts false and nothing
         * here changes it.
         */
        public String rowId;
        public boolean exported = false;

        public String WatchDevice;
        public String RegisterCode;
        public String InternalNum;
        public String LiftID;
        public String Address;
        public String IsOldChild;
        public String Bklc;
        public String GzTime;
        public String ReachTime;
        public String Hsjcrs;
        public String CompleteTime;
        public String CompleteRemark;
        public String WbUnitName;
        public String YzName;
        public String WbyNames;
        public String GzGuid;

        public List<String> krPicList;
    }
}

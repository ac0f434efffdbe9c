/*
 * Holds a paged Wx history list: each WxHistoryListBean is one record with String fields, two int
 * scores, a Pj parts list, a picture list and an exported flag.
 */
package com.dalrozo.propertymanagement.network.result.repair;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.ArrayList;
import java.util.List;

public class GetLisfWxListResult extends BaseResult {

    public boolean HasMore;
    public List<WxHistoryListBean> WxHistoryList = new ArrayList<>();

    public static class WxHistoryListBean {

        public String Address;
        public String CompleteRemark;
        public String CompleteTime;
        public String GzClass;
        public String GzFX;
        public String GzGuid;
        public String GzRemark;
        public String GzTime;
        public String GzType;
        public String InternalNum;
        public String LiftID;
        public String PjRemark;
        public String PjTime;
        public String PjUserName;
        public String ReachTime;
        public String RegisterCode;
        public int Score1;
        public int Score2;
        public String WatchDevice;
        public String YzName;
        /**
         * pjList has no initializer and stays null until assigned, while wxPicList below starts
         * empty.
         */
        public List<WxHistoryPjListbean> pjList;
        public String WbUnitName;
        /**
         * Starts false on every new bean; nothing in this class sets it.
         */
        public boolean exported = false;
        public ArrayList<String> wxPicList = new ArrayList<>();
        public String WbyNames;
    }

    /**
     * Part rows with four String fields; PartCount is text, so it must be parsed before any
     * arithmetic.
     */
    public static class WxHistoryPjListbean {

        public String PartCS;
        public String PartCount;
        public String PartModel;
        public String PartName;
    }
}

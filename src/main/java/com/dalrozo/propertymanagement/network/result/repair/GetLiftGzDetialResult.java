/*
 * Holds the detail of one Gz record for a lift: flat String fields, two int scores, three nested
 * lists of PicItem, QmItem and PjItem, plus a request object created with each instance.
 */
package com.dalrozo.propertymanagement.network.result.repair;

import com.dalrozo.propertymanagement.network.request.SubmitLiftWxRecordRequest;
import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.List;

public class GetLiftGzDetialResult extends BaseResult {

    public String CompleteRemark;
    public String GzRemark;
    public String GzFX;
    public String WbUnitName;
    public String Address;
    public String LiftType;
    public String InternalNum;
    public String RegisterCode;
    public String GzTime;
    public String GzTitle;
    public String GzType;
    public String GzRank;
    public String GzResource;
    public boolean HasDone;
    public String GzClass;
    public String PjTime;
    public String PjUserName;
    public String ReachTime;
    public String FinishTime;
    public String WXJG;
    public String WYQMURL;
    public String JXWX;
    public String WbUserNames;
    /**
     * Ints default to 0, so a score that was never set cannot be told apart from a score of 0.
     */
    public int Score1;
    public int Score2;
    public String YzName;
    public String YzGuid;
    public String GzGuid;
    public String LiftID;
    public String PjRemark;
    public String FinishRemark;
    /**
     * IsFinished is an int while HasDone is a boolean; they start as 0 and false on a new
     * instance.
     */
    public int IsFinished;
    public String WatchDevice;

    /**
     * The three lists have no initializer and stay null until assigned.
     */
    public List<PicItem> PicList;
    public List<QmItem> QmList;
    public List<PjItem> PjList;

    public static class PicItem {
        public String PicGuidID;
        public String PicURL;
    }

    public static class QmItem {

        public String QMUserName;
        public String QMUserID;
        public String QMPath;
        public String QMTime;
    }

    public static class PjItem {

        public String PartName;
        public String PartModel;
        public String PjRemark;
        public String PartCount;
        public String PartCS;
    }

    /**
     * Each instance builds its own SubmitLiftWxRecordRequest, so the field is non-null from
     * construction and no two results share it.
     */
    public SubmitLiftWxRecordRequest recordRequest = new SubmitLiftWxRecordRequest();
}

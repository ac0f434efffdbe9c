/*
 * Holds the detail of one Pjcg record: part fields, the lift it belongs to, and a list of PicItem
 * pictures.
 */
package com.dalrozo.propertymanagement.network.result.repair;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.List;

public class GetPjcgDetialResult extends BaseResult {

    public String PartName;
    public String PartModel;
    public String PjRemark;
    public String PartCS;
    public String PartCount;
    public String CreateTime;
    public String LiftID;
    public String RegisterCode;
    public String Address;
    public String LiftType;
    public String InternalNum;
    public String YzName;
    public String FqUserName;
    public String WatchDevice;
    public List<PicItem> PicList;

    /**
     * A separate type from GetLiftGzDetialResult.PicItem despite having the same two fields, so
     * one cannot be assigned to the other.
     */
    public static class PicItem {

        public String PicURL;
        public String PicGuidID;
    }
}

/*
 * Holds a paged Pjcg list: a count, a HasMore flag and a list of PartItem rows with part, lift and
 * request fields.
 */
package com.dalrozo.propertymanagement.network.result.repair;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.List;

public class GetPjcgListResult extends BaseResult {

    public int PjcgCount;
    public boolean HasMore = false;
    /**
     * These three fields are private and the class has no accessors, so other classes cannot read
     * them directly.
     */
    private String YzGuid;
    private String YzName;
    private String LiftCount;
    public List<PartItem> PjList;

    public static class PartItem {

        public String PjcgID;
        public String SpRemark;
        public String PartName;
        public String LiftID;
        public String RegisterCode;
        public String Address;
        public String LiftType;
        public String InternalNum;
        public String YzName;
        public String FqUserName;
        public String CreateTime;
    }
}

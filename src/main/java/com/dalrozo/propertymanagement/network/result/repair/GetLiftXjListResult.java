/*
 * Holds one lift's identifying fields together with a paged list of Xj records for it, each an
 * XjBean of String fields.
 */
package com.dalrozo.propertymanagement.network.result.repair;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.ArrayList;
import java.util.List;

public class GetLiftXjListResult extends BaseResult {

    public boolean HasMore;
    public String LiftID;
    public String InternalNum;
    public String RegisterCode;
    public String Address;

    public List<XjBean> LiftList = new ArrayList<>();

    public static class XjBean {

        public String XjID;
        public String XjTime;
        public String XjPerson;
        public String Tel;
        public String XjRemark;
        /**
         * Normal is a String, not a boolean, so any check on it is a text comparison.
         */
        public String Normal;
        public String XjDate;
    }

}

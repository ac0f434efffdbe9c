/*
 * Carries overdue and next-date details for one record, plus the people listed in WbPerson. The
 * day count and the dates are kept as the strings sent, e.g. OverdueDays "2", so any comparison
 * needs parsing first.
 */
package com.dalrozo.propertymanagement.network.result.maintenance;

import com.google.gson.annotations.SerializedName;
import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.ArrayList;
import java.util.List;

public class GetLiftWbOverdueByIDResult extends BaseResult {
    /**
     * ErrorCode : 0
     * ErrorMessage : 成功
     * OverdueDays : 2
     * RegisterCode : 23
     * WbGuid : 8aba163a-6f31-4973-b560-3432ce234298
     * LastWbTime : 2016/5/9 9:33:14
     * NextWbDate : 2016/5/14
     */

    public String OverdueDays;
    public String Address;
    public String RegisterCode;
    public String WbGuid;
    public String LastWbTime;
    public String LastWbUnitName;
    public String NextWbDate;
    public List<WbPersonBean> WbPerson = new ArrayList<WbPersonBean>();

    public static class WbPersonBean {

        public String Name;
      /**
       * The response key is Tel; SerializedName maps it onto Telephone, so the field can be
       * renamed only while the annotation keeps that key.
       */
      @SerializedName("Tel")
        public String Telephone;
        /**
         * 没下一个页面不显示
         */
        public String UserName;


    }
}

/*
 * Holds summary totals as Strings plus a per-row list; the constructor seeds the list empty, so it
 * is not null on a new object. Percentages carry their percent sign, as in the sample "96.47%", so
 * parsing them as numbers needs the sign removed first.
 */
package com.dalrozo.propertymanagement.network.result.liftstatus;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.ArrayList;
import java.util.List;

public class GetLiftBaWarnSumListResult extends BaseResult {

    /**
     * allWarnTimes : 492
     * allWarnPercent : 96.47%
     * allStopDays : 1.25
     * allStopPercent : 76.08%
     * list : [{"liftID":"US53949","internalNum":"下01","liftType":"乘客电梯","stopDays":0,"stopPercent":"0%",
     * "wbTimes":0,"warnTimes":"12","warnPercent":"2.353%"}]
     */

    public String allWarnTimes;
    public String allWarnPercent;
    public String allStopDays;
    public String allStopPercent;
    public List<GetLiftBaWarnSumListListBean> list;

    public GetLiftBaWarnSumListResult() {
        this.list = new ArrayList<>();
    }

    public static class GetLiftBaWarnSumListListBean {
        /**
         * liftID : US53949
         * internalNum : 下01
         * liftType : 乘客电梯
         * stopDays : 0
         * stopPercent : 0%
         * wbTimes : 0
         * warnTimes : 12
         * warnPercent : 2.353%
         */

        public String liftID;
        public String address;
        public String internalNum;
        public String liftType;
        public String stopDays;
        public String stopPercent;
        /**
         * wbTimes is the only int; stopDays and warnTimes stay Strings even though the sample
         * shows them as numbers.
         */
        public int wbTimes;
        public String warnTimes;
        public String warnPercent;
        public String liftCount;
    }
}

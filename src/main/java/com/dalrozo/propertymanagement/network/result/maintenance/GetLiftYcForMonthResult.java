/*
 * Models a paged list of YcListItem entries for one Yz group, with YcCount and LiftCount as string
 * totals and HasMore for paging. Each item is Serializable, so it can go through Java
 * serialization, for example into an Android Intent extra.
 */
package com.dalrozo.propertymanagement.network.result.maintenance;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.io.Serializable;
import java.util.List;

public class GetLiftYcForMonthResult extends BaseResult {


    /**
     * YzName : yz005
     * LiftCount : 1
     * YzGuid : yizu005
     * YcCount : 1
     */

    public String YzName;
    public String LiftCount;
    public String YzGuid;
    public String YcCount;
    public boolean HasMore;

    public List<YcListItem> YcList;

    public static class YcListItem implements Serializable {

        /**
         * choosed starts false and is not among the sample response keys, so it changes only when
         * client code sets it.
         */
        public boolean choosed = false;
        /**
         * LiftType : 电梯
         * YcStatus : 3
         * NextCheckDate :
         * WatchDevice : 2
         * overdueDays : 34
         * CheckDate : 2016/4/22 20:15:30
         * InternalNum : 54
         * RegisterCode : 晓书店2
         * Remark : abcde
         * LiftAddress : 宝华
         * LiftID : gsd019
         */

        public String LiftType;
        public String YcStatus;
        public String NextCheckDate;
        public String WatchDevice;
        public String overdueDays;
        public String CheckDate;
        public String InternalNum;
        public String CheckUnitName;
        public String RegisterCode;
        public String Remark;
        public String LiftAddress;
        public String LiftID;
        public String Address;
        public String YzName;
        public String YzGuid;

        @Override
        public String toString() {
            return LiftID;
        }
    }
}

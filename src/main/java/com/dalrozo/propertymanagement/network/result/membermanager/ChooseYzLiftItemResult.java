/*
 * Lists Yz groups, each a YzItem with guid, name, LiftCount and WbLiftCount, all strings as sent.
 * YzItem is Serializable, so a chosen entry can go through Java serialization, e.g. into an
 * Android Intent extra.
 */
package com.dalrozo.propertymanagement.network.result.membermanager;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.io.Serializable;
import java.util.List;

public class ChooseYzLiftItemResult extends BaseResult {


    /**
     * ErrorCode : 0
     * ErrorMessage :
     * yzList : [{"YzGuid":"yizu005","YzName":"yz005","LiftCount":"3","WbLiftCount":"1"},{"YzGuid":"yizu004","YzName":"yz004","LiftCount":"8","WbLiftCount":"1"},{"YzGuid":"yizu003","YzName":"yz003","LiftCount":"1","WbLiftCount":"0"},{"YzGuid":"yizu002","YzName":"yz002","LiftCount":"2","WbLiftCount":"1"},{"YzGuid":"yizu001","YzName":"yz001","LiftCount":"1","WbLiftCount":"0"}]
     */


    public List<YzItem> yzList;

    public static class YzItem implements Serializable{
        /**
         * YzGuid : yizu005
         * YzName : yz005
         * LiftCount : 3
         * WbLiftCount : 1
         */

        public String YzGuid;
        public String YzName;
        public String LiftCount;
        /**
         * WbLiftCount comes separately from LiftCount; in the sample it stays at or below
         * LiftCount (e.g. 1 of 3), but nothing here checks that.
         */
        public String WbLiftCount;

    }
}

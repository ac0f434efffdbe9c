/*
 * Groups LiftItem entries by Yz: yzList holds one YzItem per group, each with YzName and its
 * LiftList. YzItem is Serializable.
 */
package com.dalrozo.propertymanagement.network.result.membermanager;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.io.Serializable;
import java.util.List;

public class GetWbyWbLiftsResult extends BaseResult {


    /**
     * ErrorCode : 0
     * ErrorMessage : 成功
     */

    public List<YzItem> yzList;

    public static class YzItem implements Serializable {
        public List<LiftItem> LiftList;


        public String YzName;


    }
}

/*
 * Carries a list of lift rows under BaseResult, each with identity text, warnTimes as a string and
 * a WbSign and WbRemark pair; the list starts empty rather than null.
 */
package com.dalrozo.propertymanagement.network.result.liftstatus;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.ArrayList;
import java.util.List;

/**
 维保报警电梯列表获取
 */
public class GetLiftWarnListResult extends BaseResult {

    public List<LiftItem> list = new ArrayList<>();

    public static class LiftItem {
        public String liftID;
        public String yzName;
        public String address;
        public String internalNum;
        public String liftType;
        public String warnTimes;
        public String WbSign;
        public String WbRemark;
    }
}

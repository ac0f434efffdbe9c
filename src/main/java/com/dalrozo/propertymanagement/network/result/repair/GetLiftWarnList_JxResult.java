/*
 * Holds a list of JxBean rows, each with five String fields in lowercase names.
 */
package com.dalrozo.propertymanagement.network.result.repair;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.ArrayList;
import java.util.List;

public class GetLiftWarnList_JxResult extends BaseResult {

    /**
     * Starts as an empty list, so a new instance can be iterated without a null check.
     */
    public List<JxBean> list = new ArrayList<>();

    public static class JxBean {

        public String internalNum;
        public String beginTime;
        public String address;
        public String gzType;
        public String liftType;
    }
}

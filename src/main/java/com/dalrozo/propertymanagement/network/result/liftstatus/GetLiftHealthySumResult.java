/*
 * Carries a list of per-site summary rows under BaseResult; each row holds identifiers, names and
 * two int counts, SCount and ECount, and the list starts empty rather than null.
 */
package com.dalrozo.propertymanagement.network.result.liftstatus;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.ArrayList;
import java.util.List;

public class GetLiftHealthySumResult extends BaseResult {
    public List<GetLiftHealthySumResultItem> list = new ArrayList<>();

    public static class GetLiftHealthySumResultItem{
        public String YzGuid;
        public String YzName;
        public String Address;
        public String PersonName;
        public int SCount;
        public int ECount;
        public String LiftID;
    }
}

/*
 * Carries one lift's Address and WatchDevice plus a list of fault rows under BaseResult, each row
 * holding code, type, start date, days, rank, way and meaning as text. The list starts empty, not
 * null.
 */
package com.dalrozo.propertymanagement.network.result.liftstatus;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.ArrayList;
import java.util.List;

public class GetLiftHealthyWarnListResult extends BaseResult {
    public String Address;
    public String WatchDevice;
    public List<GetLiftHealthyWarnListResultItem> list = new ArrayList<>();

    public static class GetLiftHealthyWarnListResultItem {
        public String GzCode;
        public String GzType;
        public String BeginDate;
        public String KeepDays;
        public String GzRank;
        public String GzWay;
        public String GzMeaning;

    }
}

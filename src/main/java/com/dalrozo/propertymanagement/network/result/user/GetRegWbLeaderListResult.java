/*
 * Holds a list of leader entries; the list is null until assigned.
 */
package com.dalrozo.propertymanagement.network.result.user;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.List;

public class GetRegWbLeaderListResult extends BaseResult {

    public List<GetRegWbLeaderItem> list;

    public static class GetRegWbLeaderItem {
        public String LeaderName;
        public String Telephone;
        public String LoginID;
        public String LeaderID;
        /**
         * Starts false on each new item, and no code in this class sets it.
         */
        public boolean choosed;
    }
}

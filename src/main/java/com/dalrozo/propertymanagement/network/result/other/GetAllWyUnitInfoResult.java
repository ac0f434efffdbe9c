/*
 * Response listing items, each with a name, a GUID and a lift count; the count arrives as a
 * String, and the list stays null unless it is set.
 */
package com.dalrozo.propertymanagement.network.result.other;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.List;

public class GetAllWyUnitInfoResult extends BaseResult {


    public List<YzItem> YzList;

    public static class YzItem {

        public String YzName;
        public String YzGuid;
        public String LiftCount;
    }
}

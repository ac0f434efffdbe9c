/*
 * Holds one page of WbWatiForPjItem entries, each with address, begin and end times, type, person
 * and WbGuid; HasMore tells whether another page exists.
 */
package com.dalrozo.propertymanagement.network.result.maintenance;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.ArrayList;

public class GetWbWaitForPjListResult extends BaseResult {



    public boolean HasMore;
    public ArrayList<WbWatiForPjItem> WbpjList;

    public static class WbWatiForPjItem{
        public String LiftAddress;
        public String WbEndTime;
        public String WbBeginTime;
        public String WbType;
        public String WbPerson;
        public String WbGuid;
    }



}

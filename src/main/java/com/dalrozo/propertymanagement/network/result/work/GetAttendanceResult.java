/*
 * Holds an attendance response made of three sections with the same shape and a numeric page type.
 * Each section has a title, a more-pages flag, string labels and three item lists. Each item
 * carries IDs, names, address, remark and status strings, plus four int counters or flags.
 */
package com.dalrozo.propertymanagement.network.result.work;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetAttendanceResult extends BaseResult {
    
    public GetAttendanceData LiftList;
    public GetAttendanceData Area;
    public GetAttendanceData Manager;
    public int PageType;

    public static class GetAttendanceData implements Serializable{
        public String Title;
        public boolean HasMore;
        public List<String> Lable;
        /**
         * The three lists start as empty lists, so a section built without them holds empty lists
         * rather than null.
         */
        public List<GetAttendanceItem> AttendanceList = new ArrayList<>();
        public List<GetAttendanceItem> WbPersonList = new ArrayList<>();
        public List<GetAttendanceItem> MaintenanceList = new ArrayList<>();
    }

    public static class GetAttendanceItem implements Serializable{
        public String YzGuid;
        public String YzName;
        public String UserID;
        public String UserName;
        public String LiftID;
        public int Overdue;
        public int Abnormal;
        public int LiftAbnormal;
        public int LiftIncharge;
        public String Remark;
        public String Address;
        public String WbStatus;
        public String WbGuid;
    }
}

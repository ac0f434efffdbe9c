/*
 * Holds one month's plan for a Yz group: Year and Month arrive as strings, and the day list is
 * decoded into PlanDate entries, one per Day with plan, finish and overdue counts.
 */
package com.dalrozo.propertymanagement.network.result.maintenance;

import com.google.gson.annotations.SerializedName;
import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.List;

public class GetMonthWbPlanResult extends BaseResult {


    /**
     * YzName : 影城1
     * Month : 5
     * DayPlanList : [{"Day":1,"PlanCount":3,"FinishCount":2,"OverdueCount":0},{"Day":2,"PlanCount":0,"FinishCount":0,"OverdueCount":0},{"Day":3,"PlanCount":0,"FinishCount":0,"OverdueCount":0},{"Day":31,"PlanCount":1,"FinishCount":0,"OverdueCount":2}]
     * LiftCount : 5
     * YzGuid : 09a98d44-7215-496d-893c-25a720bff161
     * Year : 2016
     */

 public String YzName;
 public String Month;
 public String LiftCount;
 public String YzGuid;
 public String Year;
 /**
  * Gson fills this field from the DayPlanList key, because the field name differs from that key.
  */
 @SerializedName("DayPlanList")
 public List<PlanDate> PlanDate;

}

/*
 * Splits one day's LiftBaseInfo entries into three lists, overdue, finished and planned, on top of
 * the ProjectInfo fields.
 */
package com.dalrozo.propertymanagement.network.result.maintenance;

import com.google.gson.annotations.SerializedName;
import com.dalrozo.propertymanagement.network.result.project.ProjectInfo;

import java.util.List;

public class GetWbInfoByDayResult extends ProjectInfo {


    public List<LiftBaseInfo> OverdueList;
    public List<LiftBaseInfo> FinishList;
    /**
     * 计划列表
     */
    @SerializedName("PlanList")
    public List<LiftBaseInfo> WbPlanList;

}

/*
 * Holds the item-by-item results of one record: WbItemList has one WbItem per item, and
 * NormalItemCount and AbNormalItemCount are totals sent alongside it. Nothing here computes the
 * totals from the list, so the two can disagree, as in the sample where six items come with counts
 * of 11 and 9.
 */
package com.dalrozo.propertymanagement.network.result.maintenance;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.List;

public class GetWbItemDetialResult extends BaseResult {


    /**
     * ErrorCode : 0
     * ErrorMessage : 成功
     * InternalNum : 1
     * AbNormalItemCount : 9
     * WbItemList : [{"MXRemark":"测试数据mx003","MXYaoQiu":"没有任何要求mx0031","MXResult":"正常","MXName":"二日做一次mx0031"},{"MXRemark":"测试数据mx003","MXYaoQiu":"没有任何要求mx0031","MXResult":"正常","MXName":"二日做一次mx0031"},{"MXRemark":"测试数据mx003","MXYaoQiu":"没有任何要求mx0031","MXResult":"正常","MXName":"二日做一次mx0031"},{"MXRemark":"测试数据mx003","MXYaoQiu":"没有任何要求mx0031","MXResult":"正常","MXName":"二日做一次mx0031"},{"MXRemark":"测试数据mx003","MXYaoQiu":"没有任何要求mx0031","MXResult":"正常","MXName":"二日做一次mx0031"},{"MXRemark":"测试数据mx003","MXYaoQiu":"没有任何要求mx0031","MXResult":"正常","MXName":"二日做一次mx0031"}]
     * NormalItemCount : 11
     * Address : en190gy
     * YzName : shuju008
     */
    public String InternalNum;
    /**
     * Typed as String here, while MaintenanceDetailResult types the same counts as int, so code
     * shared between the two needs parsing.
     */
    public String AbNormalItemCount;
    public String NormalItemCount;

    public String Address;
    public String YzName;
    public List<WbItem> WbItemList;

    public static class WbItem{
        /**
         * MXRemark : 测试数据mx003
         * MXYaoQiu : 没有任何要求mx0031
         * MXResult : 正常
         * MXName : 二日做一次mx0031
         */

        public String MXRemark;
        public String MXYaoQiu;
        public String MXResult;
        public String MXName;

    }
}

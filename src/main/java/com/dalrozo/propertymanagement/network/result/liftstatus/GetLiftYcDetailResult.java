/*
 * Holds a lift record under BaseResult: address, codes and organisation fields as text, YcDate, a
 * list of WbPersonItem contacts and a list of YcListItem change rows. Both lists have no default
 * and stay null until set.
 */
package com.dalrozo.propertymanagement.network.result.liftstatus;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.List;

/**
 * 电梯档案异常修改
 */
public class GetLiftYcDetailResult extends BaseResult {

    public String Address;
    public String RegisterCode;
    public String RegisterOrg;//登记机关
    public String WyUnitName;//物业单位名称
    public String WyPerson;//物业人员
    public String WyTel;//物业电话
    public String CheckUnitName;//安检单位
    public String WbUnitName;//维保单位
    public String CSName;//临检单位
    public String YcDate;
    public List<WbPersonItem> WbPerson;
    public List<YcListItem> YcList;

    public static class WbPersonItem {
        public String WbName;
        public String Tel;
    }

    /**
     * Each change row keeps the time, the user's name and the values before and after as text.
     */
    public static class YcListItem {
        public String UpdateTime;
        public String UpdateUserName;
        public String BeforeUpdate;
        public String AfterUpdate;
    }
}

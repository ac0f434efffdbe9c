/*
 * Holds one lift's identity fields, NextWbDate as text and a WarnList of WarnDataBaen rows under
 * BaseResult; WarnList starts empty, not null.
 */
package com.dalrozo.propertymanagement.network.result.liftstatus;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.ArrayList;
import java.util.List;

/**
 保养超期单个电梯列表
 */
public class GetLiftWbWarnResult extends BaseResult {

    public String YzName;
    public String Address;
    public String InternalNum;
    public String RegisterCode;
    public String WatchDevice;
    public String NextWbDate;

    public List<WarnDataBaen> WarnList = new ArrayList<>();

}

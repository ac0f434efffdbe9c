package com.dalrozo.propertymanagement.network.result.liftstatus;

import com.dalrozo.propertymanagement.network.result.BaseResult;

/**
 * Fault warning detail for one lift. Every field is a String, and null when absent.
 */
public class GetLiftGzWarnDetailResult extends BaseResult {


    /**
     * RegisterCode : T-3099397
     * WatchDevice : 984
     * GzCode : 1001-18-00
     * GzMean : 电梯上行/或下行超时
     * GzWay : 按下紧急电源开关至停止位置，待电梯再次响应召唤，合上开关以解除锁梯。
     * GzType : 其他故障
     * GzSuggest : C
     */

    public String Address;
    public String RegisterCode;
    public String WatchDevice;
    public String GzCode;
    public String GzMean;
    public String GzWay;
    public String GzType;
    public String GzSuggest;
}

/*
 * Holds one detailed record as public fields: identity and address texts, counts and dates kept as
 * strings, two int fields and a list of WbPersonBean entries. The constructor seeds that list, so
 * on a freshly built object it is an empty list rather than null.
 */
package com.dalrozo.propertymanagement.network.result.lift;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.ArrayList;
import java.util.List;

public class LiftDetailResult extends BaseResult {

    public String Address;
    public String Brand;
    public String BaMac;
    public String YzName;
    /**
     * HealthyScore and IsOnLine are the only int fields; every other value, counts included, is a
     * String and must be parsed before any arithmetic.
     */
    public int HealthyScore;
    public String LiftID;
    public String RegisterCode;
    public String CSName;
    public String Miles;
    public String OutFacDate;
    public String LiftModel;
    public String LiftType;
    public String InternalNum;
    public String BeginUseDate;
    public String MilesRank;
    public String LiftLoad;
    public String Speed;
    public String ControlMode;
    public String Tsgd;
    public String WxCount;
    public String YjCount;
    public String JyCount;
    public String YcCheckDate;
    public String GzType;
    public String stopPer;
    public String stopDay;
    public String WatchDevice;
    public String Longitude;
    public String Latitude;

    public int IsOnLine;

    public String WbCount;
    public String WbUnitName;
    public String WbTime;
    public String CheckUnitName;
    //岗点人信息
    public List<WbPersonBean> WbPerson;

    public LiftDetailResult() {
        this.WbPerson = new ArrayList<>();
    }

    public static class WbPersonBean {
        public String UserName;
        public String Name;
        public String Telephone;
    }
}

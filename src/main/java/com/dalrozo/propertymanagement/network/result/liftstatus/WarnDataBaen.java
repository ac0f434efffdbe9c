/*
 * Holds one fault row as public text fields, and randomData builds a row with fixed address, type,
 * time, count and suggestion and a rank drawn at random; LiftID and GzCode stay null.
 */
package com.dalrozo.propertymanagement.network.result.liftstatus;

import java.util.Random;

public class WarnDataBaen {
    public String Address;
    public String InternalNum;//局内编号
    public String LiftID;
    public String GzCode;
    public String GzCount;//最近n次
    public String GzType;
    public String GzRank;//I=重度S=轻度E=重度中断U=重度暂停
    public String ReceiveTime;
    public String Suggest;

    public static WarnDataBaen randomData() {
        WarnDataBaen item = new WarnDataBaen();
        item.Address = "1栋1单元";
        item.InternalNum = "2";
        item.GzType = "微机报错";
        int temp = new Random().nextInt(5);
        if (temp == 1) {
            item.GzRank = "S";
        } else if (temp == 2) {
            item.GzRank = "E";
        } else if (temp == 3) {
            item.GzRank = "U";
        } else if (temp == 4) {
            item.GzRank = "I";
        } else {
            item.GzRank = "S";
        }
        item.ReceiveTime = "2017-07-27 13:43:22";
        item.GzCount = "2";
        item.Suggest = "停梯检修";
        return item;
    }
}

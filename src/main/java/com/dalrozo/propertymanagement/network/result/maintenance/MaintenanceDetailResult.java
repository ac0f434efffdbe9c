/*
 * Collects the full detail of one record: lift and Yz identifiers, timing and remark strings,
 * normal and abnormal item counts, two scores, three lists (KeyPointList, WbPicList, QmImgList)
 * and the WbAttendance object. The nested types are plain holders matched to the response keys.
 * The class computes nothing itself, so display rules such as showing zero values in red are left
 * to the code that reads it.
 */
package com.dalrozo.propertymanagement.network.result.maintenance;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.List;

public class MaintenanceDetailResult extends BaseResult {
    /**
     * ErrorCode : 0
     * ErrorMessage : 成功
     * LiftID : gsd010
     * Address : nankai
     * RegisterCode : asd23
     * InternalNum : 31
     * AbNormalItemCount : 1
     * PjRemark : 有点吓人
     * QrStatus : true
     * WbUsingTime : 10
     * WbEndTime : 2016/1/14 16:55:39
     * YcCheckDate : 2016/1/14 16:55:50
     * PjTime : 2016/1/14 16:55:58
     * PjUserName : null
     * WbRemark : 有点事啊，临时要出去尿尿
     * NormalItemCount : 4
     * KeyPointList : [{"UploadTime":"2016/1/14 16:55:10"}]
     * YzName : yz002
     */
    public List<KeyPoint> KeyPointList;
    public List<WbPic> WbPicList;
    public List<QmImg> QmImgList;


    public String LiftID;
    public String Address;
    public String RegisterCode;
    public String InternalNum;
    /**
     * These counts are int here, so a missing key leaves them at 0.
     */
    public int AbNormalItemCount;
    public String PjRemark;
    public String WbPersonName;
    /**
     * QrStatus is a String although the sample shows true, so a check must compare text, e.g.
     * "true".equals(QrStatus), rather than read a boolean.
     */
    public String QrStatus;
    public String WbUsingTime;
    public String WbEndTime;
    public String YcCheckDate;
    public String WbUnitName;
    public String PjTime;
    public String PjUserName;
    public String WbRemark;
    public int NormalItemCount;
    public String YzName;
    public String WbType;
    public String WbStartTime;
    public String WbGuid;
    public String WYQMURL;
    /**
     * Both scores default to 0 when absent, which cannot be told apart from a real zero score.
     */
    public int PjScore1;
    public int PjScore2;
    public boolean HasDone;


    /**
     * Longitude and Latitude are kept as strings, so map or distance code must parse them first.
     */
    public static class KeyPoint {
        /**
         * UploadTime : 2016/1/14 16:55:10
         */

        public String KeyPointName;
        public String Longitude;
        public String Latitude;
        public String UploadTime;

    }

    public static class WbPic {
        /**
         * PicGuidID : f3c4aacf-6f13-4397-ba5a-e5310d053574
         */

        public String PicURL;
        public String PicGuidID;

    }

    public static class QmImg {

        public String QMURL;
        public String QMUserID;

    }

    /**
     * WbAttendance : {"WorkTime":"0.5377778","JdWorkTime":"0.35","hasMac":"true","ItemCount":"21","SafeScore":"10","SafeRemark":"end test","PicCount":"5","Score":10}
     * <p>
     * 1. 以HH:mm:ss 格式显示。
     * WorkTime：总的维保时间。
     * JdWorkTime：精确后的维保时间。
     * ItemCount：维保项目中正常项目数+异常项目数。为零，则显示红色值/0 否则，显示黑色值/0
     * SafeScore：摇一摇分数。为零，分数显示红色 或者没有摇一摇数据时，不显示有摇一摇分数
     * SafeRemark：摇一摇备注
     * PicCount：图片总数。没有时显示红色值/0 否则显示黑色值/0
     */
    public WbAttendanceBean WbAttendance;

    public static class WbAttendanceBean {
        /**
         * 以HH:mm:ss 格式显示。WorkTime：总的维保时间。
         */
        public String WorkTime;
        /**
         * 精确后的维保时间
         */
        public String JdWorkTime;
        /**
         * 精度百米内定位
         */
        public boolean HasBaMac;
        /**
         * ItemCount：维保项目中正常项目数+异常项目数。为零，则显示红色值/0 否则，显示黑色值/0
         */
        public String ItemCount;
        /**
         * SafeScore：摇一摇分数。为零，分数显示红色 或者没有摇一摇数据时，不显示有摇一摇分数
         */
        public String SafeScore;
        /**
         * SafeRemark：摇一摇备注
         */
        public String SafeRemark;
        /**
         * PicCount：图片总数。没有时显示红色值/0 否则显示黑色值/0
         */
        public String PicCount;
        /**
         * Score is an int while SafeScore and the other counts are strings; the sample sends Score
         * as a bare number.
         */
        public int Score;

    }

}

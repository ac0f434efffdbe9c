/*
 * Holds the detailed health report of one lift under BaseResult: identity and device fields, four
 * remark strings and four lists of HealthDetail rows, one list per check group (Aq, Wb, Watch,
 * Ba). Each group pairs a remark with a list, and each row carries a label, a value and a pass
 * flag. The static builder getLiftHealthDetailResultStub fills every field with fixed values and
 * creates the four lists from the counts it is given. Fields are plain mutable state with no
 * validation, and the lists stay null until a setter stores one.
 */
package com.dalrozo.propertymanagement.network.result.liftstatus;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 心跳详情
 */
public class GetLiftHealthDetailResult extends BaseResult {
    /**
     * Score is kept as text; the builder below writes a whole number from 0 to 100 into it.
     */
    private String Score;
    private String YzName;

    private String Address;
    private String InternalNum;

    private String LiftType;
    private String LiftID;
    private String RegisterCode;

    /**
     * HasWatchDevice and HasBaMac are stored apart from WatchDevice and BaMac, and nothing keeps a
     * flag and its string in step, so a true flag can sit beside a null string.
     */
    private boolean HasWatchDevice;
    private String WatchDevice;
    private boolean HasBaMac;
    private String BaMac;

    /**
     * Each remark goes with the list of the same prefix below, but the two are set independently
     * and never checked against each other.
     */
    private String AqRemark;
    private String WbRemark;
    private String WatchRemark;
    private String BaRemark;

    /**
     * The getters hand back the stored list itself, so a caller that changes it changes this
     * object's data.
     */
    private List<HealthDetail> AqList;
    private List<HealthDetail> WbList;
    private List<HealthDetail> WatchList;
    private List<HealthDetail> BaList;

    public String getScore() {
        return Score;
    }

    public void setScore(String score) {
        Score = score;
    }

    public String getYzName() {
        return YzName;
    }

    public void setYzName(String yzName) {
        YzName = yzName;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getInternalNum() {
        return InternalNum;
    }

    public void setInternalNum(String internalNum) {
        InternalNum = internalNum;
    }

    public String getLiftType() {
        return LiftType;
    }

    public void setLiftType(String liftType) {
        LiftType = liftType;
    }

    public String getLiftID() {
        return LiftID;
    }

    public void setLiftID(String liftID) {
        LiftID = liftID;
    }

    public String getRegisterCode() {
        return RegisterCode;
    }

    public void setRegisterCode(String registerCode) {
        RegisterCode = registerCode;
    }

    public boolean getHasWatchDevice() {
        return HasWatchDevice;
    }

    public void setHasWatchDevice(boolean hasWatchDevice) {
        HasWatchDevice = hasWatchDevice;
    }

    public String getWatchDevice() {
        return WatchDevice;
    }

    public void setWatchDevice(String watchDevice) {
        WatchDevice = watchDevice;
    }

    public boolean getHasBaMac() {
        return HasBaMac;
    }

    public void setHasBaMac(boolean hasBaMac) {
        HasBaMac = hasBaMac;
    }

    public String getBaMac() {
        return BaMac;
    }

    public void setBaMac(String baMac) {
        BaMac = baMac;
    }

    public String getAqRemark() {
        return AqRemark;
    }

    public void setAqRemark(String aqRemark) {
        AqRemark = aqRemark;
    }

    public String getWbRemark() {
        return WbRemark;
    }

    public void setWbRemark(String wbRemark) {
        WbRemark = wbRemark;
    }

    public String getWatchRemark() {
        return WatchRemark;
    }

    public void setWatchRemark(String watchRemark) {
        WatchRemark = watchRemark;
    }

    public String getBaRemark() {
        return BaRemark;
    }

    public void setBaRemark(String baRemark) {
        BaRemark = baRemark;
    }

    public List<HealthDetail> getAqList() {
        return AqList;
    }

    public void setAqList(List<HealthDetail> aqList) {
        AqList = aqList;
    }

    public List<HealthDetail> getWbList() {
        return WbList;
    }

    public void setWbList(List<HealthDetail> wbList) {
        WbList = wbList;
    }

    public List<HealthDetail> getWatchList() {
        return WatchList;
    }

    public void setWatchList(List<HealthDetail> watchList) {
        WatchList = watchList;
    }

    public List<HealthDetail> getBaList() {
        return BaList;
    }

    public void setBaList(List<HealthDetail> baList) {
        BaList = baList;
    }

    /**
     * One row of a check group: ItemText is the label, ItemValue the reading and IsOk whether the
     * row passed.
     */
    public static class HealthDetail {


        private String ItemText;
        private String ItemValue;
        private boolean IsOk;

        //不需要后台返回，客户端自定行处理的数据类型。
        private int detailType;

        /**
         * AddScore has no accessor and is read and written directly; the builder below never sets
         * it, so it stays null there.
         */
        public String AddScore;

        public String getItemText() {
            return ItemText;
        }

        public void setItemText(String itemText) {
            ItemText = itemText;
        }

        public String getItemValue() {
            return ItemValue;
        }

        public void setItemValue(String itemValue) {
            ItemValue = itemValue;
        }

        /**
         * The accessors for IsOk are named isOK and setOK rather than after the field.
         */
        public boolean isOK() {
            return IsOk;
        }

        public void setOK(boolean OK) {
            IsOk = OK;
        }

        public int getDetailType() {
            return detailType;
        }

        public void setDetailType(int detailType) {
            this.detailType = detailType;
        }
    }

    /**
     * Builds a complete result with fixed identity fields and four lists whose lengths are the
     * given counts; a count of zero or below gives an empty list, never null.
     */
    public static GetLiftHealthDetailResult getLiftHealthDetailResultStub(int aqmax, int wbmax, int wamax, int bamax){
        GetLiftHealthDetailResult stubResult = new GetLiftHealthDetailResult();
        // status and des are inherited fields written directly.
        stubResult.status = 0;
        stubResult.des = "OK";

        // A new Random is made on every call, so separate calls can return different scores.
        Random r = new Random();

        stubResult.setYzName("HaHa");
        // Prefixing the empty string converts the int to text, so a draw of 57 is stored as "57".
        stubResult.setScore("" + r.nextInt(101));//0~100
        stubResult.setAddress("01栋1单元");
        stubResult.setInternalNum("2");
        stubResult.setLiftType("乘客电梯");
        stubResult.setLiftID("40e26f24-76b0-43e7-88f3-5b88eb7ca175");
        stubResult.setRegisterCode("30104201052007080009");
        stubResult.setHasWatchDevice(true);
        stubResult.setWatchDevice("ac83f3482e3a");
        stubResult.setHasBaMac(true);
        stubResult.setBaMac("30104201052007080009");
        stubResult.setAqRemark("1项异常");
        stubResult.setWbRemark("1项异常");
        stubResult.setWatchRemark("异常");
        stubResult.setBaRemark("正常");

        List<HealthDetail> AqList = new ArrayList<HealthDetail>();
        List<HealthDetail> WbList = new ArrayList<HealthDetail>();
        List<HealthDetail> WatchList = new ArrayList<HealthDetail>();
        List<HealthDetail> BaList = new ArrayList<HealthDetail>();

        // Row 0 is a run-state row and each later row i carries i in its label, so aqmax 3 gives
        // the run-state row followed by rows labelled with 1 and 2; every row is marked OK.
        for (int i = 0; i < aqmax; i++) {
            HealthDetail hd = new HealthDetail();
            if (i == 0) {
                hd.setItemText("运行状态");
                hd.setItemValue("正常运行");
            }
            else{
                hd.setItemText("近"+i+"天故障次数");
                hd.setItemValue("无");
            }

            hd.setOK(true);
            AqList.add(hd);
        }

        // Wb labels start their index at 0, so wbmax 2 gives rows labelled with 0 and 1, and every
        // Wb row is marked not OK.
        for (int i = 0; i < wbmax; i++) {
            HealthDetail hd = new HealthDetail();
            hd.setItemText("近"+i+"个月超期保养次数");
            hd.setItemValue("无");

            hd.setOK(false);
            WbList.add(hd);
        }

        // Every Watch row has the same label and value and is marked not OK; wamax only sets how
        // many copies are made.
        for (int i = 0; i < wamax; i++) {
            HealthDetail hd = new HealthDetail();

            hd.setItemText("运行状态");
            hd.setItemValue("离线");

            hd.setOK(false);
            WatchList.add(hd);
        }

        // Ba rows follow the Aq pattern: row 0 is a run-state row and row i carries i in its
        // label, all marked OK.
        for (int i = 0; i < bamax; i++) {
            HealthDetail hd = new HealthDetail();
            if (i == 0) {
                hd.setItemText("运行状态");
                hd.setItemValue("正常运行");
            }
            else{
                hd.setItemText(i + "级故障码");
                hd.setItemValue("无");
            }

            hd.setOK(true);
            BaList.add(hd);
        }

        // The lists are attached only after they are filled, and each call builds new lists, so
        // results from separate calls share no rows.
        stubResult.setAqList(AqList);
        stubResult.setWbList(WbList);
        stubResult.setWatchList(WatchList);
        stubResult.setBaList(BaList);

        return stubResult;
    }
}

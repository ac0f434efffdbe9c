/*
 * Summary reply that is itself a ProjectInfo, so it also has its own name, GUID and lift count. On
 * top of that it adds a total lift count, a list of ProjectInfo entries and a set of counters,
 * some held as String and some as int.
 */
package com.dalrozo.propertymanagement.network.result.project;

import java.util.ArrayList;
import java.util.List;

public class GetYzLiftSummaryResult extends ProjectInfo {

    public String AllYzLiftCount;//小区电梯数量汇总
    /**
     * Starts as an empty list, so reading it before it is filled gives no entries; setYzList
     * replaces the list and may store null.
     */
    public List<ProjectInfo> YzList = new ArrayList<>();

    public String jxzCount;//进行中
    public String cqbyCount;//超期保养
    public String jrbyCount;//即日保养
    public String sjyjCount;//随机预警
    public int dpjCount;//待评价
    public int bzyjCount;//报障任务
    /**
     * Only dtbzl, xx, rrgl, cgsp, the total and the list have accessors; the other counters are
     * reached through their public fields.
     */
    public int xx;
    public int cgsp;
    public int krjy;
    public int rrgl;
    public int ycCount;
    public int wxCount;
    public String dtbzl;//达标率

    public String getAllYzLiftCount() {
        return AllYzLiftCount;
    }

    public void setAllYzLiftCount(String allYzLiftCount) {
        AllYzLiftCount = allYzLiftCount;
    }

    public List<ProjectInfo> getYzList() {
        return YzList;
    }

    public void setYzList(List<ProjectInfo> yzList) {
        YzList = yzList;
    }

    public String getDtbzl() {
        return dtbzl;
    }

    public void setDtbzl(String dtbzl) {
        this.dtbzl = dtbzl;
    }

    public int getXx() {
        return xx;
    }

    public void setXx(int xx) {
        this.xx = xx;
    }

    public int getRrgl() {
        return rrgl;
    }

    public void setRrgl(int rrgl) {
        this.rrgl = rrgl;
    }

    public int getCgsp() {
        return cgsp;
    }

    public void setCgsp(int cgsp) {
        this.cgsp = cgsp;
    }
}

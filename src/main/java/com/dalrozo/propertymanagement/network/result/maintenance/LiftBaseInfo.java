/*
 * Describes one lift entry used by the three lists in GetWbInfoByDayResult; type records which
 * DataType value applies to the entry.
 */
package com.dalrozo.propertymanagement.network.result.maintenance;

public class LiftBaseInfo {
    public DataType type;
    public String LiftID;
    public String Address;
    /**
     * InternalNum starts as "1", so it keeps that value when the response leaves it out.
     */
    public String InternalNum = "1";
    public String RegisterCode;
    public String LiftType;
    public int OverdueDays;

    //进入维保记录页面提交后需要存储此维保guid作为凭证
    public String WbGuid;
    //该计划是否是过期计划
    public boolean IsOverdue;

    //以上是WbInfo基本信息 以下是在维保过程中获取的事件 此时需判断是否做完了某一项进行区分
    public boolean IsDone;
    public String DoneRemark;
    //添加了过下就需要备注了
    public String OverdueRemark;
    //维保备注 这个备注会带到维保保养界面
    public String PjRemark;



    public enum DataType{
        plan,
        finished,
        overdue;
    }
}

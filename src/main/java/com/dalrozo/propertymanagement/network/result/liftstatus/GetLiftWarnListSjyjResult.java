/*
 * Carries a count, kept as text, and a list of ListBean fault rows under BaseResult; the list has
 * no default and stays null until set. Each row mixes text fields with three ints: keepMinutes,
 * happenTimes and hasDone.
 */
package com.dalrozo.propertymanagement.network.result.liftstatus;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.List;

public class GetLiftWarnListSjyjResult extends BaseResult{

    public String count;
    public List<ListBean> list;

    public static class ListBean {
        public String gzGuid;
        public String yzName;
        public String address;
        public String internalNum;
        public String gzCode;
        public String gzType;
        public String gzTime;
        public int keepMinutes;
        public String gzRank;
        public int happenTimes;
        public String gzRemark;
        //1=已完成
        public int hasDone;
        public String gzResource;
        /**
         * DoneRemark and doneRemark are two separate fields whose names differ only in case.
         */
        public String DoneRemark;
        //处理者名称
        public String doneRemark;
    }
}

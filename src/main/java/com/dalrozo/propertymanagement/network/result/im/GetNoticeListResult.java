/*
 * Reply with one NoticeListBean per group: its name and YzGuid, a count, a message string and a
 * numeric time.
 */
package com.dalrozo.propertymanagement.network.result.im;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.List;

public class GetNoticeListResult extends BaseResult{

    public List<NoticeListBean> NoticeList;

    public static class NoticeListBean {

        public String YzName;
        public String YzGuid;

        public int count;

        public String msg;

        public long time;

    }


}

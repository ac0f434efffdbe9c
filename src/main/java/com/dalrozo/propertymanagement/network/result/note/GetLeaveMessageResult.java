/*
 * Holds one page of messages: each MessageItem has nickname, role, time, text, status and picture.
 * MessageCount is a string total, and HasMore starts false, so a missing key means no further
 * page.
 */
package com.dalrozo.propertymanagement.network.result.note;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.List;

public class GetLeaveMessageResult extends BaseResult {



    public String MessageCount;
    public boolean HasMore = false;

    public List<MessageItem> MessageList;

    public static class MessageItem {
        /**
         * ID : 5DEAD6C0-34AB-4CDD-93EB-9DD71119402C
         * CreateTime : 2016-04-08 11:12:35
         * Status : 提交成功
         */

        public String ID;
        public String NickName;
        public String RoleName;
        public String CreateTime;
        public String Contents;
        public String Status;
        public String UserPic;

    }
}

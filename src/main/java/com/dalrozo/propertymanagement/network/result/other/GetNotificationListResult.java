/*
 * Response for a notification list, where each item carries two ids, a creation time, a type and a
 * content block, and the whole list comes with a long Timestamp. The content block pairs a header,
 * made of a title and a description, with rows that each have a key, a value and a description.
 * Every piece of text is a TextBean holding a font size, a colour string and the text itself.
 */
package com.dalrozo.propertymanagement.network.result.other;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.ArrayList;
import java.util.List;

public class GetNotificationListResult extends BaseResult {
    public List<NotificationListItem> NotificationList;
    public long Timestamp;

    public static class NotificationListItem {
        public String GuidID;
        public String ID;
        public String CreateTime;
        public String Type;

        public ContentBean content;
    }

    public static class ContentBean {
        /**
         * header : {"title":{"size":18,"color":"#575A6B","text":"即将到期"},"desp":{"size":14,"color":"#8D93A5","text":"您有一条即将到期的风险警情"}}
         */

        public HeaderBean header;
        /**
         * Starts as an empty list, so an item without rows iterates as zero entries unless
         * something sets it to null.
         */
        public List<InnerContent> content = new ArrayList<>();
    }

    public static class HeaderBean {
        /**
         * title : {"size":18,"color":"#575A6B","text":"即将到期"}
         * desp : {"size":14,"color":"#8D93A5","text":"您有一条即将到期的风险警情"}
         */

        public TextBean title;
        public TextBean desp;
    }

    public static class InnerContent {
        public TextBean key;
        public TextBean value;
        public TextBean desp;
    }

    public static class TextBean {
        /**
         * size : 14
         * color : #575A6B
         * text : 您有一条即将到期的风险警情
         */
        public int size;
        public String color;
        public String text;
    }
}

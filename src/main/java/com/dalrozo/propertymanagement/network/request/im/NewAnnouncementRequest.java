/*
 * Request to post an announcement to a group. getRequest wraps the title, content and picture
 * reference in an AnnouncementBean and attaches it together with the YzGuid.
 */
package com.dalrozo.propertymanagement.network.request.im;

import com.dalrozo.propertymanagement.model.UserModel;

import java.io.Serializable;

public class NewAnnouncementRequest implements Serializable {

    public String UserID;
    public String YzGuid;
    public AnnouncementBean Announcement;

    public static class AnnouncementBean {
        public String Title;
        public String Content;
        public String PicId;
    }

    public NewAnnouncementRequest() {
        // Every instance takes the user id from UserModel at construction, so it reflects the
        // model at that moment.
        UserID = UserModel.getInstance().getUserId();
    }

    public static NewAnnouncementRequest getRequest(String title, String content, String yzGuid, String picUrl) {
        AnnouncementBean temp = new AnnouncementBean();
        temp.Content = content;
        temp.Title = title;
        // The picUrl argument is stored in PicId unchanged.
        temp.PicId = picUrl;
        NewAnnouncementRequest divider = new NewAnnouncementRequest();
        divider.Announcement = temp;
        divider.YzGuid = yzGuid;
        return divider;
    }
}

/*
 * Reply with an announcement's title, content, creator name and picture, creation time and picture
 * URL.
 */
package com.dalrozo.propertymanagement.network.result.im;

import com.dalrozo.propertymanagement.network.result.BaseResult;

public class AnnouncementDetailResult extends BaseResult {

    public String Title;
    public String Content;
    public String CreateUserName;
    public String CreateUserPic;
    public String CreateTime;
    public String PicUrl;
}

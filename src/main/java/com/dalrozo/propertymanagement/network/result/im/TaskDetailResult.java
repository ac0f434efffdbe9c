/*
 * Reply with a task's content, type, deadline, creator details, picture URL and assigned people as
 * PersonListBean entries.
 */
package com.dalrozo.propertymanagement.network.result.im;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.List;

public class TaskDetailResult extends BaseResult {
    public String Content;
    public String Type;
    public String Deadline;
    public String CreateUserName;
    public String CreateUserPic;
    public String CreateTime;
    public String PicUrl;
    public List<GetGroupPersonResult.PersonListBean> Jobers;
}

/*
 * Request to create a task in a group. getRequest copies the task text, type, deadline and picture
 * into a TaskBean and joins the chosen people's ids into Jobers. It records the last character of
 * each name under TASK_LASTNAMES in MediaExtra, then stores that map as JSON text in Extra.
 */
package com.dalrozo.propertymanagement.network.request.im;

import com.google.common.base.Joiner;
import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.network.RetrofitHolder;
import com.dalrozo.propertymanagement.network.result.im.GetGroupPersonResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewTaskRequest implements Serializable {

    public String UserID;
    public String YzGuid;
    public TaskBean Task;

    public static class TaskBean {
        public String Content;
        public String Type;
        public String Deadline;
        public String Jobers;
        public String PicId;
        public String Extra;
        public Map<String,String> MediaExtra = new HashMap<>();
    }

    public NewTaskRequest() {
        // The sender id is read from UserModel when the request is constructed.
        UserID = UserModel.getInstance().getUserId();
    }

    public static NewTaskRequest getRequest(String type, String content, String deadLine, String picUrl, String yzGuid, List<GetGroupPersonResult.PersonListBean> listBeen) {
        TaskBean temp = new TaskBean();
        temp.Content = content;
        temp.Deadline = deadLine;
        temp.Type = type;
        temp.PicId = picUrl;
        List<String> jobersString = new ArrayList<>();
        List<String> lastNames = new ArrayList<>();
        for (GetGroupPersonResult.PersonListBean item:listBeen){
            jobersString.add(item.UserID);
            // Takes each name's last character, e.g. a three-character name yields its third; a
            // null or empty UserName throws here.
            lastNames.add(item.UserName.substring(item.UserName.length() - 1));
        }
        // Ids are joined with commas, e.g. u1 and u2 become "u1,u2"; an empty list gives an empty
        // string.
        temp.Jobers = Joiner.on(",").join(jobersString);
        temp.MediaExtra.put("TASK_LASTNAMES", Joiner.on(",").join(lastNames));
        // Must run after the put above, since Extra is a JSON snapshot of MediaExtra and later
        // changes to the map are not reflected in it.
        temp.Extra = RetrofitHolder.getGsonInstance().toJson(temp.MediaExtra);
        NewTaskRequest divider = new NewTaskRequest();
        divider.Task = temp;
        divider.YzGuid = yzGuid;
        return divider;
    }
}

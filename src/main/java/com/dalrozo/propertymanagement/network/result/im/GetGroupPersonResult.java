/*
 * Reply listing people in a group; PersonListBean entries are also taken by
 * NewTaskRequest.getRequest and appear in TaskDetailResult.
 */
package com.dalrozo.propertymanagement.network.result.im;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.io.Serializable;
import java.util.List;

public class GetGroupPersonResult extends BaseResult {

    public List<PersonListBean> PersonList;

    public static class PersonListBean implements Serializable {

        public String UserID;
        public String UserName;
        public String UserPic;
        public String RoleName;
        public String TelePhone;
        /**
         * Starts false for every person unless the reply sets it.
         */
        public boolean choose=false;
    }
}

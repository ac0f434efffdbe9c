/*
 * Holds a list of users, each with an ID, a name, an image URL and a checked flag that starts
 * false.
 */
package com.dalrozo.propertymanagement.network.result.work;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.List;

public class GetWbUserListResult extends BaseResult {

    public List<WbUserItem> wbUserList;

    public static class WbUserItem {
        public String UserID;
        public String UserName;
        public String QmImgUrl;
        public boolean checked = false;
    }

}

/*
 * Holds a user's profile as plain String fields; NickName here has no SerializedName, unlike
 * nickName in LoginResult.
 */
package com.dalrozo.propertymanagement.network.result.user;

import com.dalrozo.propertymanagement.network.result.BaseResult;

public class UserInfoResult extends BaseResult {

    public String UserID;
    public String RoleName;
    public String UnitName;
    public String UnitID;
    public String UserName;
    public String NickName;
    public String Dzqm;
    public String UserPic;
    public String IdNumber;

}

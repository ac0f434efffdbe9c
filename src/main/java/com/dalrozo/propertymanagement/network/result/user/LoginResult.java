/*
 * Holds the login response: user identity, role, counts and Yz fields as public members, with
 * nickName filled by Gson from the NickName key through SerializedName.
 */
package com.dalrozo.propertymanagement.network.result.user;

import com.google.gson.annotations.SerializedName;
import com.dalrozo.propertymanagement.network.result.BaseResult;

public class LoginResult extends BaseResult {

    public String RoleName;

    public String bucket;
    public int baCount;
    public int wxCount;
    public int dpjCount;
    public int xx;
    public int krjy;
    public int cgsp;
    public String UserId;
    public String UserName;
    //基地台昵称
    @SerializedName("NickName")
    public String nickName;
    public String Dzqm;
    public String UserPic;
    //角色类型，0超级管理员、1物业、2监管、3维保、4报警手机
    public int RoleType;

    public String Fkqq;
    public int isBos;
    public String FkQQKey;
    public String yzAddress;
    /**
     * Some counters are Strings and others ints, so check a field's type before doing arithmetic
     * on it.
     */
    public String cqbyCount;//超期待保养
    public int bzyjCount;//到期保养
    public String sjyjCount;//已超时急修
    public String jxzCount;//进行中急修
    public String jrbyCount;//当日待保养
    public String dtbzl;//断梯、安全原因报障率
    public String LiftCount;//电梯总数
    public int ycCount;//异常电梯数

    public String YzGuid;
    public String YzName;

    @Override
    public String toString() {
        // Prints only four fields; for UserId u1, RoleType 3, UserName a and an unset nickName it
        // gives LoginResult{UserId='u1', RoleType=3, UserName='a', nickName='null'}.
        return "LoginResult{" +
                "UserId='" + UserId + '\'' +
                ", RoleType=" + RoleType +
                ", UserName='" + UserName + '\'' +
                ", nickName='" + nickName + '\'' +
                '}';
    }
}

/*
 * Describes one user by id, name, login and telephone, all strings; Serializable lets whole items
 * go through Java serialization.
 */
package com.dalrozo.propertymanagement.network.result.membermanager;

import java.io.Serializable;

public class UserItem implements Serializable{


    public String UserID;
    public String UserName;
    public String LoginID;
    public String RegPass;
    public String Telephone;
    public String WbLiftCount; //这个参数只有电梯界面添加的时候才能用到
}

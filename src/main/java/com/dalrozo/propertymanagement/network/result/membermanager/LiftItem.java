package com.dalrozo.propertymanagement.network.result.membermanager;

import java.io.Serializable;

/**
 * Lift row for assigning lifts to staff; Serializable so it can be handed between screens.
 */
public class LiftItem implements Serializable {
    /**
     * IsMyLift : true
     * InternalNum : 53
     * Address : 电梯地址
     * LiftID : gsd008
     * WbUserName :
     */

    // 给作该电梯的维保配附加属性 以便在穿梭框显示 使那些被自己的同事暂领的电梯  然自己不能领其他人同事电梯的提示
    // 等于空代表自己 等于""
    public boolean choosed;


    /**
     * Server flag; choosed above is client-side only and is false after parsing.
     */
    public boolean IsMyLift;
    public String InternalNum;
    public String Address;
    public String LiftID;
    public String WbUserName;


}

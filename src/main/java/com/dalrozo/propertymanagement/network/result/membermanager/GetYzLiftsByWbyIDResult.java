/*
 * Lists the lifts of one Yz group in LiftList, labelled by YzGuid and YzName; each LiftItem's
 * IsMyLift flag splits the list, as in the sample where two of twelve entries are true.
 */
package com.dalrozo.propertymanagement.network.result.membermanager;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.List;

public class GetYzLiftsByWbyIDResult extends BaseResult {


    /**
     * ErrorCode : 0
     * ErrorMessage : 成功
     * YzGuid : yizu002
     * YzName : yz002
     * LiftList : [{"IsMyLift":true,"InternalNum":"55","Address":"电梯地址","LiftID":"gsd010","WbUserName":""},{"IsMyLift":true,"InternalNum":"54","Address":"电梯地址","LiftID":"gsd009","WbUserName":""},{"IsMyLift":false,"InternalNum":"53","Address":"电梯地址","LiftID":"gsd008","WbUserName":""},{"IsMyLift":false,"InternalNum":"21","Address":"宝宝庄","LiftID":"gsd014","WbUserName":""},{"IsMyLift":false,"InternalNum":"19","Address":"宝宝庄","LiftID":"gsd015","WbUserName":""},{"IsMyLift":false,"InternalNum":"19","Address":"宝宝庄","LiftID":"gsd016","WbUserName":""},{"IsMyLift":false,"InternalNum":"1","Address":"宝宝庄","LiftID":"gsd017","WbUserName":""},{"IsMyLift":false,"InternalNum":"1","Address":"宝宝庄","LiftID":"gsd018","WbUserName":""},{"IsMyLift":false,"InternalNum":"3","Address":"宝华","LiftID":"gsd021","WbUserName":""},{"IsMyLift":false,"InternalNum":"111","Address":"宝华二号","LiftID":"gsd022","WbUserName":""},{"IsMyLift":false,"InternalNum":"54","Address":"宝宝庄","LiftID":"gsd19","WbUserName":""},{"IsMyLift":false,"InternalNum":"55","Address":"宝宝庄","LiftID":"gsd20","WbUserName":""}]
     */


    public String YzGuid;
    public String YzName;
    /**
     * Several InternalNum values repeat across entries, e.g. 19 and 1 each appear twice, while
     * LiftID differs for every entry in the sample.
     */
    public List<LiftItem> LiftList;

}

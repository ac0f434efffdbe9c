/*
 * Holds a paged list of lifts for one Yz, each XjListBean pairing lift identity with its Xj time,
 * person, Tel and remark fields.
 */
package com.dalrozo.propertymanagement.network.result.repair;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.ArrayList;
import java.util.List;

public class GetXjListResult extends BaseResult {

    public boolean HasMore;
    public String YzGuid;
    public String YzName;
    public String LiftCount;

    public List<XjListBean> LiftList = new ArrayList<>();

    public static class XjListBean {

        public String LiftID;
        public String InternalNum;
        public String Address;
        public String RegisterCode;
        public String XjTime;
        public String XjPerson;
        public String Tel;
        public String XjRemark;
        /**
         * Normal is kept as text, as in GetLiftXjListResult.XjBean.
         */
        public String Normal;
    }
}

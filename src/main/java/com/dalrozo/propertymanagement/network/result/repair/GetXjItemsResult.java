/*
 * Holds the Xj items for one lift, reusing GetXjDetailResult.XjPartDetailBean, and defines request
 * beans that carry a UserID, LiftID, remark and code and state pairs.
 */
package com.dalrozo.propertymanagement.network.result.repair;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.ArrayList;
import java.util.List;

public class GetXjItemsResult extends BaseResult {

    public boolean done;
    public String xjPerson;
    public String xjTime;
    public String xjRemark;
    public String remark;
    public String LiftID;
    public List<GetXjDetailResult.XjPartDetailBean> list = new ArrayList<>();

    public static class XjSubmitRequest {

        public String UserID;
        public String LiftID;
        public String Remark;
        public List<XjPartBean> items;

        /**
         * Stores the given list reference as is, so later changes to that list show up in the
         * request.
         */
        public XjSubmitRequest(String u, String l, String r, List<XjPartBean> i) {
            this.UserID = u;
            this.LiftID = l;
            this.Remark = r;
            this.items = i;
        }
    }

    /**
     * Carries the same code and state pair as XjItemDetailBean, without the name.
     */
    public static class XjPartBean {

        public String code;
        public String state;

        public XjPartBean(String c, String s) {
            this.code = c;
            this.state = s;
        }
    }
}

/*
 * Holds one Xj record's person, time, remarks and done flag, and groups its XjItemDetailBean
 * entries by part inside XjPartDetailBean.
 */
package com.dalrozo.propertymanagement.network.result.repair;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.ArrayList;
import java.util.List;

public class GetXjDetailResult extends BaseResult {


    public boolean done;
    public String xjPerson;
    public String xjTime;
    public String xjRemark;
    public String remark;
    public List<XjPartDetailBean> list = new ArrayList<>();

    public static class XjPartDetailBean {

        public String part;
        /**
         * Has no initializer, so a part bean may hold null here even though the outer list starts
         * empty.
         */
        public List<XjItemDetailBean> items;
    }

    public static class XjItemDetailBean {

        public String code;
        public String name;
        public String state;
    }
}

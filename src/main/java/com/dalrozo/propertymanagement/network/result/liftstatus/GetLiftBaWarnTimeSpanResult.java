/*
 * Holds a list of label and value pairs, seeded empty by the constructor; the sample splits the
 * day into ten ranges from 0:00-6:00 to 22:00-24:00.
 */
package com.dalrozo.propertymanagement.network.result.liftstatus;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.ArrayList;
import java.util.List;

public class GetLiftBaWarnTimeSpanResult extends BaseResult {

    /**
     * list : [{"item":"0:00-6:00","value":"99"},{"item":"6:00-8:00","value":"242"},{"item":"8:00-10:00","value":"122"},{"item":"10:00-12:00","value":"136"},
     * {"item":"12:00-14:00","value":"74"},{"item":"14:00-16:00","value":"116"},{"item":"16:00-18:00","value":"130"},{"item":"18:00-20:00","value":"52"},
     * {"item":"20:00-22:00","value":"55"},{"item":"22:00-24:00","value":"52"}]
     */

    public List<GetLiftBaWarnTimeSpanListBean> list;

    public GetLiftBaWarnTimeSpanResult() {
        this.list = new ArrayList<>();
    }

    public static class GetLiftBaWarnTimeSpanListBean {
        /**
         * item : 0:00-6:00
         * value : 99
         */

        public String item;
        /**
         * value is a String, so counts such as "99" must be parsed before any arithmetic.
         */
        public String value;
    }
}

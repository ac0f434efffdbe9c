/*
 * Request body with a header holding a version string and a string-to-string parameter map;
 * addPara puts one pair and returns this same instance, so calls can be chained.
 */
package com.dalrozo.propertymanagement.network.request;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BaseJsonRequest implements Serializable {

    public Head head;
    public Map<String, String> para;

    public BaseJsonRequest() {
        head = new Head();
        para = new HashMap<String, String>();
    }

    public BaseJsonRequest addPara(String key, String value) {
        para.put(key, value);
        return this;
    }

    public static class Head {
        public String version = "1";
    }
}

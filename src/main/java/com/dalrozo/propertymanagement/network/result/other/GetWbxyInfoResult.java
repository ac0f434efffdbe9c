package com.dalrozo.propertymanagement.network.result.other;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.List;

/**
 * A project's details: its name, property company, lift counts and the contact people of the
 * property (Wy) and maintenance (Wb) sides.
 */
public class GetWbxyInfoResult extends BaseResult {
    /**
     * Gson fills these fields by name, so the capitalised names must match the JSON keys exactly.
     */
    private String YzName;
    private String WyUnitName;
    /**
     * Counts arrive as strings, like LiftCount elsewhere.
     */
    private String LiftCount;
    private String MyLiftCount;
    /**
     * Null, not empty, when the reply leaves the list out.
     */
    private List<WyLinkManBean> WyLinkMan;
    private List<WbLinkManBean> WbLinkMan;

    public String getYzName() {
        return YzName;
    }

    public String getWyUnitName() {
        return WyUnitName;
    }

    public String getLiftCount() {
        return LiftCount;
    }

    public String getMyLiftCount() {
        return MyLiftCount;
    }

    public List<WyLinkManBean> getWyLinkMan() {
        return WyLinkMan;
    }

    public List<WbLinkManBean> getWbLinkMan() {
        return WbLinkMan;
    }

    public static class WyLinkManBean {
        private String UserName;

        public String getUserName() {
            return UserName;
        }
    }

    public static class WbLinkManBean {
        private String UserName;

        public String getUserName() {
            return UserName;
        }
    }
}

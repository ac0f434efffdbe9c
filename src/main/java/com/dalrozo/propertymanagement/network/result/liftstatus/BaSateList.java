/*
 * Wraps a public map from String keys to BaStateItem records, each holding two Strings and three
 * ints; the map stays null until assigned.
 */
package com.dalrozo.propertymanagement.network.result.liftstatus;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.Map;

public class BaSateList extends BaseResult {


    public Map<String, BaStateItem> liftStatus;

    public static class BaStateItem{
        public String R;
        public int F;
        public int O;
        public int U;
        public String D;
    }
}

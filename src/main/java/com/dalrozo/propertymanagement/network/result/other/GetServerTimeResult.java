/*
 * Wraps a server time reply whose single value t is kept as text and only turned into a long when
 * getTimestamp is called.
 */
package com.dalrozo.propertymanagement.network.result.other;

import com.dalrozo.propertymanagement.network.result.BaseResult;

public class GetServerTimeResult extends BaseResult {

    String t;

    @Override
    public String toString() {
        return "GetServerTimeResult{" +
                "t=" + t +
                '}';
    }

    /**
     * Parses t as a decimal long, so "12345" gives 12345; a null or non-numeric t makes parseLong
     * throw, which prints the stack trace and returns 0.
     */
    public long getTimestamp() {
        long ts = 0L;
        try {
            ts = Long.parseLong(t);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ts;
    }
}

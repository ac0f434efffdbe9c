/*
 * Common fields of server replies: a status code, a description and an id.
 */
package com.dalrozo.propertymanagement.network.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseResult implements Serializable {
    public int status = 0;
    /**
     * Filled from the JSON key desp.
     */
    @SerializedName("desp")
    public String des;
    public String id;

    /**
     * Only status 0 counts as success; since status defaults to 0, a reply that omits it also
     * passes.
     */
    public boolean isOK() {
        return status == 0;
    }

    @Override
    public String toString() {
        return "BaseResult{" +
                "status=" + status +
                ", des='" + des + '\'' +
                '}';
    }
}

/*
 * Describes one lift with string fields for its IDs, names, address and codes, plus a long
 * startTime.
 */
package com.dalrozo.propertymanagement.network.result.work;

import com.dalrozo.propertymanagement.network.result.BaseResult;

public class LiftItem extends BaseResult {
    public String LiftID;
    public String YzName;
    public String YzGuid;
    public String Address;
    public String BaMac;
    public String RegisterCode;
    public String InternalNum;

    public long startTime;
}

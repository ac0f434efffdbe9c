/*
 * Carries a response whose only field is a list of LiftItem entries.
 */
package com.dalrozo.propertymanagement.network.result.work;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.List;

public class GetLiftInfoByWifiResult extends BaseResult {
    public List<LiftItem> LiftList;
}

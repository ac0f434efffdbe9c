/*
 * Carries the GzType values as a list of plain strings, null until assigned.
 */
package com.dalrozo.propertymanagement.network.result.repair;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.List;

public class GetLiftGzTypeResult extends BaseResult {

    public List<String> GzType;
}

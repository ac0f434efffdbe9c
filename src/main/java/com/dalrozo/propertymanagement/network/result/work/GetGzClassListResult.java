/*
 * Carries a response whose only field, GzClass, is a list of strings.
 */
package com.dalrozo.propertymanagement.network.result.work;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.List;

public class GetGzClassListResult extends BaseResult {

    public List<String> GzClass;
}

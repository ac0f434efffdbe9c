/*
 * Response whose only payload is a map of String keys to String values in para.
 */
package com.dalrozo.propertymanagement.network.result.other;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.Map;

public class GetDynamicKeyResult extends BaseResult {
    public Map<String, String> para;
}

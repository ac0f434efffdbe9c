/*
 * Carries a single UserID String in addition to BaseResult's members.
 */
package com.dalrozo.propertymanagement.network.result.user;

import com.dalrozo.propertymanagement.network.result.BaseResult;

public class RegisterResult extends BaseResult {

    public String UserID;
}

/*
 * Carries only the inherited BaseResult state; getPostKrDataResultStub returns a new instance with
 * status 0 and des "OK".
 */
package com.dalrozo.propertymanagement.network.result.liftstatus;

import com.dalrozo.propertymanagement.network.result.BaseResult;

public class PostKrDataResult extends BaseResult {
    public static PostKrDataResult getPostKrDataResultStub(){
        PostKrDataResult result = new PostKrDataResult();
        result.status = 0;

        result.des = "OK";

        return result;
    }
}

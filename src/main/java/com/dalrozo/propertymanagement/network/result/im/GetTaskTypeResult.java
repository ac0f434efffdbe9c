/*
 * Reply listing task types, each as a TypeId and TypeName pair, under the JSON key Type.
 */
package com.dalrozo.propertymanagement.network.result.im;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.List;

public class GetTaskTypeResult extends BaseResult {
    public List<GetTaskBean> Type;

    public static class GetTaskBean {
        public String TypeId;
        public String TypeName;
    }
}

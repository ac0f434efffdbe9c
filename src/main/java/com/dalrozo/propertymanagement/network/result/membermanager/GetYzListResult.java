/*
 * Lists Yz groups as ProjectInfo entries along with newRegCount, an int that stays 0 when the
 * response omits it.
 */
package com.dalrozo.propertymanagement.network.result.membermanager;

import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.project.ProjectInfo;

import java.util.List;

public class GetYzListResult extends BaseResult {


    /**
     * ErrorCode : 0
     * ErrorMessage : 成功
     * newRegCount : 0
     */
    public int newRegCount;
    public List<ProjectInfo> yzList;


}

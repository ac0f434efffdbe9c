/*
 * Wraps a list of UserItem entries read from the userList key, beside the fields BaseResult
 * supplies.
 */
package com.dalrozo.propertymanagement.network.result.membermanager;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.List;

public class GetWbyNoLiftResult extends BaseResult {

    /**
     * ErrorCode : 0
     * ErrorMessage : 成功
     */

    public List<UserItem> userList;




}

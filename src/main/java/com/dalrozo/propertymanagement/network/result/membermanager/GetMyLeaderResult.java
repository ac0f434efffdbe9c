/*
 * Carries one value, LeaderTel, as a string beside the fields BaseResult supplies; it stays null
 * when absent.
 */
package com.dalrozo.propertymanagement.network.result.membermanager;

import com.dalrozo.propertymanagement.network.result.BaseResult;

public class GetMyLeaderResult extends BaseResult {


    /**
     * ErrorCode : 0
     * ErrorMessage : 成功
     * LeaderTel : 114114
     */

   public String LeaderTel;
}

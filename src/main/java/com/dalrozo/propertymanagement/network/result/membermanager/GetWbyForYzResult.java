/*
 * Wraps a list of UserItem entries read from the wbUserList key.
 */
package com.dalrozo.propertymanagement.network.result.membermanager;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.List;

public class GetWbyForYzResult extends BaseResult {


    public List<UserItem> wbUserList;

}

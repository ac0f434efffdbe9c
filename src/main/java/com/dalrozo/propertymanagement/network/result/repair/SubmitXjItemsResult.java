/*
 * Declares no fields, so it carries only what BaseResult provides.
 */
package com.dalrozo.propertymanagement.network.result.repair;

import com.dalrozo.propertymanagement.network.result.BaseResult;

public class SubmitXjItemsResult extends BaseResult {

}

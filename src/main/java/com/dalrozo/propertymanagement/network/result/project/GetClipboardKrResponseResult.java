/*
 * Declares no members, so a reply of this type carries only what BaseResult defines.
 */
package com.dalrozo.propertymanagement.network.result.project;

import com.dalrozo.propertymanagement.network.result.BaseResult;

public class GetClipboardKrResponseResult extends BaseResult {
}

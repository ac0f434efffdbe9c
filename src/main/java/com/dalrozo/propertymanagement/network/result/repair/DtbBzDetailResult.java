/*
 * Adds four String fields to BaseResult; BzTime stays text, so callers parse any time themselves.
 */
package com.dalrozo.propertymanagement.network.result.repair;

import com.dalrozo.propertymanagement.network.result.BaseResult;

public class DtbBzDetailResult extends BaseResult {

    public String BzPerson;
    public String BzRemark;
    public String BzTime;
    public String BzType;
}

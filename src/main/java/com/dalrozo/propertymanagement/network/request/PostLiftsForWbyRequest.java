/*
 * Request that pairs YzGuid and WbUserID with a list of LiftIDs, plus the inherited UserID.
 */
package com.dalrozo.propertymanagement.network.request;

import java.util.ArrayList;
import java.util.List;

public class PostLiftsForWbyRequest extends BaseRequest {

    public String YzGuid;
    public String WbUserID;
    public List<String> LiftIDs = new ArrayList<>();

    /**
     * The passed list replaces the default empty one as the same reference, so a null argument
     * leaves LiftIDs null.
     */
    public static PostLiftsForWbyRequest getPostLiftsForWbyRequest(String yzGuid, String wbUserId, List<String> liftId) {
        PostLiftsForWbyRequest request = new PostLiftsForWbyRequest();
        request.YzGuid = yzGuid;
        request.WbUserID = wbUserId;
        request.LiftIDs = liftId;
        return request;
    }
}

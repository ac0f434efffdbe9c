/*
 * Request body for a lift record with GzGuid, LiftID, several status strings, a remark,
 * coordinates, and lists of user ids and picture ids; callers set every field, and the lists start
 * empty.
 */
package com.dalrozo.propertymanagement.network.request;

import java.util.ArrayList;
import java.util.List;

public class SubmitLiftWxRecordRequest extends BaseRequest {

    public String GzGuid;
    public String LiftID;
    public String GzFX;
    public String GzClass;
    public String Stop;
    public String Complete;
    public String CompleteRemark;
    public String Longitude;
    public String Latitude;
    public List<String> WxUserID = new ArrayList<>();
    public List<String> WxPicIds = new ArrayList<>();
}

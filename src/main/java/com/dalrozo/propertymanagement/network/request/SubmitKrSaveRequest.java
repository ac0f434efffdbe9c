/*
 * Request body with GzGuid, CompleteRemark, Hsjcrs and a JyUserID list, plus the inherited UserID.
 */
package com.dalrozo.propertymanagement.network.request;

import java.util.ArrayList;
import java.util.List;

public class SubmitKrSaveRequest extends BaseRequest {

//    { "GzGuid":"工作任务ID","CompleteRemark":"工作结果","Hsjcrs":"2"
//        ,"JyUserID":["交验人1","交验人2"]
//    }
    public String GzGuid;
    public String CompleteRemark;
    public String Hsjcrs;
    /**
     * Starts empty rather than null, so callers can add ids directly.
     */
    public List<String> JyUserID = new ArrayList<>();

}

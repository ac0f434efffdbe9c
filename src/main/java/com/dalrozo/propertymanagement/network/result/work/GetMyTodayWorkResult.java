/*
 * Holds a paged list of work entries, each with IDs, names, texts, a numeric type with a type
 * remark, and a lift count.
 */
package com.dalrozo.propertymanagement.network.result.work;

import com.google.gson.annotations.SerializedName;
import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.io.Serializable;
import java.util.List;

public class GetMyTodayWorkResult extends BaseResult {
    /**
     * The JSON key is the lowercase hasMore, unlike the field name, so Gson maps it through this
     * annotation.
     */
    @SerializedName("hasMore")
    public boolean HasMore;
    public List<GetMyTodayWorkItem> list;

    public static class GetMyTodayWorkItem implements Serializable{
        public String YzGuid;
        public String YzName;
        public String CreateTime;
        public String Contents;
        public String Remark;
        public String TypeRemark;
        public int Type;
        public int LiftCount;
        public String GuidID;
        public String Work;
    }

}

/*
 * Builds the body for a lift record from a fetched item list. getRequest walks each WbItem and
 * turns it into one KeyPointItem carrying a shared scan time and the given coordinates. It also
 * gathers each item's picture ids and part items. WbFlag is derived as the largest MXResult that
 * is not 3. Users contribute only their ids.
 */
package com.dalrozo.propertymanagement.network.request;

import com.dalrozo.propertymanagement.network.result.work.GetWbItemListResult;
import com.dalrozo.propertymanagement.network.result.work.GetWbUserListResult;
import com.dalrozo.propertymanagement.network.result.work.PartItem;
import com.dalrozo.propertymanagement.network.result.work.WbItem;
import com.dalrozo.propertymanagement.util.common.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SubmitLiftWbRecordRequest extends BaseRequest {

    public String LiftID;
    public String WbKind;
    public String WbFlag;
    public List<String> WbUserID = new ArrayList<>();
    public String Remark;
    public List<KeyPointItem> KeyPointList = new ArrayList<>();
    public List<PartItem> WBMX = new ArrayList<>();
    public List<String> WbPicIds = new ArrayList<>();

    /**
     * One scanned point: name, time text and coordinates as strings.
     */
    public static class KeyPointItem {
        public String KeyPointName;
        public String ScanTime;
        public String Longitude;
        public String Latitude;
    }

//keypointItem:
//{
//	"KeyPointName":"关键点名称",
//		"ScanTime":"扫描时间",
//		"Longitude":"经度",
//		"Latitude":"纬度"
//}
//

    public static SubmitLiftWbRecordRequest getRequest(GetWbItemListResult result, String liftId, List<GetWbUserListResult.WbUserItem> wbUsers, String remark, String longitude,String latitude) {
        SubmitLiftWbRecordRequest request = new SubmitLiftWbRecordRequest();
        request.LiftID = liftId;
        // Concatenation turns the value into text, and a null becomes "null".
        request.WbKind = result.WbKind+"";

        // One timestamp is taken before the loop, so every key point carries the same ScanTime.
        String time = DateUtil.getString(new Date());
        //取各项中最大的 MXResult，值为 3 的项不参与
        int flag = 0;

        for (WbItem wbItem : result.WbItemList) {
            // Null entries are skipped and add no key point, pictures or parts.
            if (wbItem == null) {
                continue;
            }
            KeyPointItem k = new KeyPointItem();
            k.KeyPointName = wbItem.LiftPart;
            k.ScanTime = time;
            k.Longitude = longitude;
            k.Latitude = latitude;
            request.KeyPointList.add(k);
            // picIds and ItemList are read without null checks, so each non-null item must have
            // both set.
            request.WbPicIds.addAll(wbItem.picIds);
            for (PartItem partItem : wbItem.ItemList) {
                // Example: results 1, 3, 2 give flag 2, while all 3s or no parts leave 0. Every
                // part is still added to WBMX, including those with 3.
                if (partItem.MXResult != 3 && flag < partItem.MXResult) {
                    flag = partItem.MXResult;
                }
                request.WBMX.add(partItem);
            }
        }
        request.WbFlag = flag + "";
        // Only each user's UserID is copied; wbUsers must not be null.
        for (GetWbUserListResult.WbUserItem wbUser : wbUsers) {
            request.WbUserID.add(wbUser.UserID);
        }
        request.Remark = remark;
        return request;
    }
}

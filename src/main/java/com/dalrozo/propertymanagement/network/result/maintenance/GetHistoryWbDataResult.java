/*
 * Holds one page of history records: WbHistoryList carries the entries and HasMore tells the
 * caller whether another page can be requested.
 */
package com.dalrozo.propertymanagement.network.result.maintenance;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.ArrayList;

public class GetHistoryWbDataResult extends BaseResult {


   public ArrayList<WbHistoryItem> WbHistoryList;
    public boolean HasMore;


    public static class WbHistoryItem{

        /*这三项是顶部摘要，需要在进入界面时判断一下*/
        public String Address;
        public String InternalNum;
        public String WbGuid;



        /**
         * wbPicList starts as an empty list, so an item built in client code has a non-null list
         * before any picture is added.
         */
        public ArrayList<String> wbPicList = new ArrayList<String>();

        public String YzGuid;
        public String YzName;
        public String WbTime;
        public String WbType;
        public String WbUnitName;
        public String WbPersonName;
        public int NormalItemCount;
        public int AbNormalItemCount;
        public String rowId;




    }

}

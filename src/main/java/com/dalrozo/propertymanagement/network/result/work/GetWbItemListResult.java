/*
 * Holds a list of WbItem groups and a kind number. It can also join the remark of every PartItem
 * whose MXResult is 2 into one text.
 */
package com.dalrozo.propertymanagement.network.result.work;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.List;

public class GetWbItemListResult extends BaseResult {

    public List<WbItem> WbItemList;
    public int WbKind;

    public String getAllText() {
        StringBuilder sb = new StringBuilder();
        if (WbItemList != null) {
            for (WbItem item : WbItemList) {
                if (item != null && item.ItemList != null) {
                    for (PartItem listItem : item.ItemList) {
                        if (listItem.MXResult == 2) {
                            // Null groups and groups without a list are skipped. A null remark is
                            // appended as the word null, and every line, the last too, ends in a
                            // newline.
                            sb.append(listItem.MXRemark).append("\n");
                        }
                    }
                }
            }
        }
        return sb.toString();
    }

}

/*
 * Groups the PartItem entries of one lift part and checks them together. It also keeps picture
 * lists for local, watermarked and ID values, which all start empty.
 */
package com.dalrozo.propertymanagement.network.result.work;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WbItem implements Serializable {
	public String LiftPart;  //电梯部件名称
	public String ItemCount; // 项目数量
	public String registerCode;
	public String address;
	
	public List<PartItem> ItemList; // 维保项目清单

	public int position;

	public ArrayList<String> localPics = new ArrayList<>();
	public ArrayList<String> waterMarkPics = new ArrayList<>();
	public ArrayList<String> picIds = new ArrayList<>();

	// An item without a list does not pass the check
	public boolean check() {
		if (ItemList != null) {
			for (PartItem item : ItemList) {
				// One failing PartItem fails the whole group, while an empty list passes.
				if (!item.check()) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
}

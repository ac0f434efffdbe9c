/*
 * Holds one checklist entry with its name, requirement, number, result code and remark.
 */
package com.dalrozo.propertymanagement.network.result.work;

import android.text.TextUtils;

import java.io.Serializable;

public class PartItem implements Serializable {
	public String MXName;
	public String MXYaoQiu;
	public int MxNum;
	public int MXResult = 0;
	public String MXRemark;

	/**
	 * Passes when MXResult is 0. Any other result passes only with a non-empty remark, so result 2
	 * with no remark fails.
	 */
	public boolean check() {
		if (MXResult == 0) {
			return true;
		}
		if (TextUtils.isEmpty(MXRemark)) {
			return false;
		}
		return true;
	}
}

/*
 * Carries a response whose only field is one LiftItem, LiftInfo.
 */
package com.dalrozo.propertymanagement.network.result.work;

import com.dalrozo.propertymanagement.network.result.BaseResult;

public class GetLiftInfoByQrCodeResult extends BaseResult {
    public LiftItem LiftInfo;
}

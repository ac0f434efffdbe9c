package com.dalrozo.propertymanagement.network.result.other;

import com.dalrozo.propertymanagement.network.result.BaseResult;

/**
 * Reply to publishing a notice (PushNotice); only the common status and des are read.
 */
public class SendInformResult extends BaseResult {
}

/*
 * Request that adds a list of WifiMac strings to the inherited UserID.
 */
package com.dalrozo.propertymanagement.network.request;

import java.util.List;

public class GetLiftListByWifiRequest extends BaseRequest {
    public List<String> WifiMac;
}

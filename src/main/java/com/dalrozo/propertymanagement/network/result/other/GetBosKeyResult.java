/*
 * Response carrying credential fields, a creation time, an expiration time and a user id, all kept
 * as plain Strings with no parsing or checks.
 */
package com.dalrozo.propertymanagement.network.result.other;

import com.dalrozo.propertymanagement.network.result.BaseResult;

public class GetBosKeyResult extends BaseResult {
    public String accessKeyId;
    public String secretAccessKey;
    public String sessionToken;
    public String createTime;
    public String expiration;
    public String userId;
}

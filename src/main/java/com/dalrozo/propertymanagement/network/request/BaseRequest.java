/*
 * Base for request bodies that reads the current user id from UserModelItf each time an instance
 * is built.
 */
package com.dalrozo.propertymanagement.network.request;

import com.dalrozo.propertymanagement.model.UserModelItf;

import java.io.Serializable;

class BaseRequest implements Serializable {
    public String UserID = UserModelItf.getInstance().getUserId();
}

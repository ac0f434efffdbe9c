/*
 * Response for adding an image, holding an identifier and a URL for the picture as plain Strings,
 * each with a getter and setter, and a toString that prints both values in quotes.
 */
package com.dalrozo.propertymanagement.network.result.other;

import com.dalrozo.propertymanagement.network.result.BaseResult;

public class AddImgResult extends BaseResult {
    private String picGuidID;
    private String picUrl;

    @Override
    public String toString() {
        return "AddImgResult{" +
                "picGuidID='" + picGuidID + '\'' +
                ", picUrl='" + picUrl + '\'' +
                '}';
    }

    public String getPicGuidID() {
        return picGuidID;
    }

    public void setPicGuidID(String picGuidID) {
        this.picGuidID = picGuidID;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}

/*
 * Reply carrying MessageResultItem entries in Data, alongside the BaseResult fields.
 */
package com.dalrozo.propertymanagement.network.result.im;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.List;

public class GetMessageResult extends BaseResult {
    public List<MessageResultItem> Data;
}

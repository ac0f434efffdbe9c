/*
 * Request that sends one chat message to a group. getRequest fills a MessageRequestBean with the
 * type, text, local id, media reference and extras. The constructor supplies the sender's UserID
 * from UserModel.
 */
package com.dalrozo.propertymanagement.network.request.im;

import com.dalrozo.propertymanagement.model.UserModel;

import java.io.Serializable;
import java.util.Map;

public class SendMessageRequest implements Serializable {

    public String UserID;
    public String YzGuid;
    public MessageRequestBean Content;

    public static class MessageRequestBean {
        public String Type;
        public String Text;
        public String ID;
        public String ContentId;
        public Map<String, String> MediaExtra;
    }

    public SendMessageRequest() {
        UserID = UserModel.getInstance().getUserId();
    }

    /**
     * localId goes into ID and mediaUrl into ContentId, so the field names differ from the
     * argument names.
     */
    public static SendMessageRequest getRequest(String yzGuid, String type, String text, String localId, String mediaUrl, Map<String, String> extra) {
        MessageRequestBean temp = new MessageRequestBean();
        temp.Type = type;
        temp.Text = text;
        temp.ID = localId;
        temp.ContentId = mediaUrl;
        // The extras map is stored by reference, not copied, so later changes made by the caller
        // show up in the request.
        temp.MediaExtra = extra;
        SendMessageRequest request = new SendMessageRequest();
        request.YzGuid = yzGuid;
        request.Content = temp;
        return request;
    }
}

// Part of the back-end stand-in: notifications and the BOS upload key service.
package com.dalrozo.propertymanagement.stubserver;

import static com.dalrozo.propertymanagement.stubserver.StubServer.fail;
import static com.dalrozo.propertymanagement.stubserver.StubServer.ok;
import static com.dalrozo.propertymanagement.stubserver.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.UUID;

final class OtherRoutes {
    static void register(Map<String, StubServer.Route> routes) {
        // The user's notifications newer than TimeStamp (all of them when it is empty).
        routes.put("/apiv4/GetNotificationList.ashx", (form, store) -> {
            if (store.find("users", "UserId", form.get("UserId")) == null) {
                return fail(1, "用户不存在");
            }
            long stamp = form.get("TimeStamp") == null || form.get("TimeStamp").isEmpty() ? 0 : Long.parseLong(form.get("TimeStamp"));
            JsonArray list = new JsonArray();
            for (JsonObject row : store.where("notifications", "UserId", form.get("UserId"))) {
                if (row.get("Time").getAsLong() > stamp) {
                    list.add(row);
                }
            }
            JsonObject reply = ok();
            reply.add("NotificationList", list);
            reply.addProperty("Timestamp", System.currentTimeMillis());
            return reply;
        });
        // Temporary upload credentials for a bucket (the request is a JSON text in "data").
        routes.put("/key/bos/getBosKey.do", (form, store) -> {
            JsonObject para = JsonParser.parseString(form.get("data")).getAsJsonObject().getAsJsonObject("para");
            if (para == null || text(para, "bucket").isEmpty()) {
                return fail(1, "缺少 bucket");
            }
            JsonObject key = new JsonObject();
            key.addProperty("accessKeyId", UUID.randomUUID().toString().replace("-", ""));
            key.addProperty("secretAccessKey", UUID.randomUUID().toString().replace("-", ""));
            key.addProperty("sessionToken", UUID.randomUUID().toString());
            key.addProperty("createTime", String.valueOf(System.currentTimeMillis()));
            key.addProperty("expiration", String.valueOf(System.currentTimeMillis() + 3600000L));
            JsonObject reply = ok();
            reply.add("para", key);
            return reply;
        });
    }

    private OtherRoutes() {
    }
}

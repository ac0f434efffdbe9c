// Part of the back-end stand-in: notifications, today's work and the BOS upload key service.
package com.dalrozo.propertymanagement.stubserver;

import static com.dalrozo.propertymanagement.stubserver.StubServer.fail;
import static com.dalrozo.propertymanagement.stubserver.StubServer.ok;
import static com.dalrozo.propertymanagement.stubserver.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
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
        // The user's work of today (rows whose Day is 0; Day counts days from today), paged.
        routes.put("/apiv4/GetMyTodayWork.ashx", (form, store) -> {
            if (store.find("users", "UserId", form.get("UserID")) == null || form.get("PageNum") == null || form.get("PageSize") == null) {
                return fail(1, "用户不存在");
            }
            List<JsonObject> today = new ArrayList<>();
            for (JsonObject row : store.where("todayWork", "UserId", form.get("UserID"))) {
                if (row.get("Day").getAsInt() == 0) {
                    today.add(row);
                }
            }
            int size = Integer.parseInt(form.get("PageSize"));
            int from = (Integer.parseInt(form.get("PageNum")) - 1) * size;
            JsonArray list = new JsonArray();
            for (JsonObject row : today.subList(Math.min(from, today.size()), Math.min(from + size, today.size()))) {
                JsonObject item = row.deepCopy();
                item.add("YzName", store.find("projects", "YzGuid", text(row, "YzGuid")).get("YzName"));
                item.addProperty("CreateTime", LocalDate.now() + " " + text(row, "Time"));
                list.add(item);
            }
            JsonObject reply = ok();
            reply.addProperty("hasMore", from + size < today.size());
            reply.add("list", list);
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

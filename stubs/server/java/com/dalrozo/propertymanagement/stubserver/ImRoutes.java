// Part of the back-end stand-in: the project groups' messages and tasks.
package com.dalrozo.propertymanagement.stubserver;

import static com.dalrozo.propertymanagement.stubserver.StubServer.fail;
import static com.dalrozo.propertymanagement.stubserver.StubServer.ok;
import static com.dalrozo.propertymanagement.stubserver.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ImRoutes {
    /** MessageResultItem's field names and their one-letter JSON names. */
    private static final String[][] WIRE = {{"YzName", "D"}, {"YzGuid", "B"}, {"Id", "I"}, {"LocalId", "M"}, {"Type", "T"},
            {"text", "C"}, {"mediaUrl", "U"}, {"time", "S"}, {"extra", "E"}, {"sender", "F"}, {"senderName", "X"},
            {"senderHeadUrl", "K"}, {"deadTimeDis", "L"}, {"over", "Y"}, {"deadLine", "N"}, {"title", "H"}};

    static void register(Map<String, StubServer.Route> routes) {
        // Messages of the user's project groups after TimeStamp (Direction 1, oldest first) or
        // before it (newest first); Type 0 is every kind, another Type only that kind; paged.
        routes.put("/apiv4/GetMessage.ashx", (form, store) -> {
            JsonObject user = store.find("users", "UserId", form.get("UserID"));
            if (user == null) {
                return fail(1, "用户不存在");
            }
            long stamp = Long.parseLong(form.get("TimeStamp"));
            boolean forward = "1".equals(form.get("Direction"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement row : store.table("messages")) {
                JsonObject message = row.getAsJsonObject();
                JsonObject project = store.find("projects", "YzGuid", text(message, "YzGuid"));
                long time = message.get("time").getAsLong();
                if (project != null && project.getAsJsonArray("Members").contains(user.get("UserId"))
                        && (forward ? time > stamp : time < stamp)
                        && ("0".equals(form.get("Type")) || text(message, "Type").equals(form.get("Type")))) {
                    found.add(message);
                }
            }
            found.sort((a, b) -> Long.compare(a.get("time").getAsLong(), b.get("time").getAsLong()) * (forward ? 1 : -1));
            int size = Integer.parseInt(form.get("PageSize"));
            int from = (Integer.parseInt(form.get("PageNum")) - 1) * size;
            JsonArray data = new JsonArray();
            for (JsonObject message : found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()))) {
                JsonObject full = message.deepCopy();
                full.add("YzName", store.find("projects", "YzGuid", text(message, "YzGuid")).get("YzName"));
                JsonObject sender = store.find("users", "UserId", text(message, "sender"));
                full.add("senderName", sender.get("UserName"));
                full.add("senderHeadUrl", sender.get("UserPic"));
                JsonObject item = new JsonObject();
                for (String[] names : WIRE) {
                    if (full.has(names[0])) {
                        item.add(names[1], full.get(names[0]));
                    }
                }
                data.add(item);
            }
            JsonObject reply = ok();
            reply.add("Data", data);
            return reply;
        });
    }

    private ImRoutes() {
    }
}

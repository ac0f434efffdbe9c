// Part of the back-end stand-in: notes (leave messages) on repairs, purchases and maintenance.
// Table "notes": GuidID is the id of the repair (GzGuid), purchase (PjcgID) or maintenance
// record (the maintenance area's wbRecords, WbGuid) noted on.
package com.dalrozo.propertymanagement.stubserver;

import static com.dalrozo.propertymanagement.stubserver.StubServer.fail;
import static com.dalrozo.propertymanagement.stubserver.StubServer.ok;
import static com.dalrozo.propertymanagement.stubserver.Store.text;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class NoteRoutes {
    static void register(Map<String, StubServer.Route> routes) {
        // The notes on one item, newest first, with their writers' names and roles.
        routes.put("/apiv4/GetLeaveMessage.ashx", (form, store) -> {
            if (store.find("users", "UserId", form.get("UserID")) == null || form.get("GuidID") == null) {
                return fail(1, "用户不存在");
            }
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject row : store.where("notes", "GuidID", form.get("GuidID"))) {
                JsonObject item = row.deepCopy();
                JsonObject writer = store.find("users", "UserId", text(row, "UserID"));
                item.addProperty("NickName", writer == null ? "" : text(writer, "UserName"));
                item.addProperty("RoleName", writer == null ? "" : text(writer, "RoleName"));
                item.addProperty("UserPic", writer == null ? "" : text(writer, "UserPic"));
                items.add(0, item);
            }
            JsonObject reply = RepairRoutes.pageOf(items, form.get("PageNum"), form.get("PageSize"), "MessageList");
            reply.addProperty("MessageCount", String.valueOf(items.size()));
            return reply;
        });
        routes.put("/apiv4/LeaveMessage.ashx", (form, store) -> {
            if (store.find("users", "UserId", form.get("UserID")) == null) {
                return fail(1, "用户不存在");
            }
            String guid = form.get("GuidID");
            if (guid == null || store.find("repairs", "GzGuid", guid) == null && store.find("purchases", "PjcgID", guid) == null
                    && store.find("wbRecords", "WbGuid", guid) == null) {
                return fail(2, "留言对象不存在");
            }
            if (form.get("Contents") == null || form.get("Contents").trim().isEmpty()) {
                return fail(3, "留言内容不能为空");
            }
            JsonObject row = new JsonObject();
            row.addProperty("ID", "note-" + UUID.randomUUID());
            row.addProperty("GuidID", guid);
            row.addProperty("UserID", form.get("UserID"));
            row.addProperty("CreateTime", RepairRoutes.now());
            row.addProperty("Contents", form.get("Contents").trim());
            row.addProperty("Status", "0");
            store.table("notes").add(row);
            return ok();
        });
    }

    private NoteRoutes() {
    }
}

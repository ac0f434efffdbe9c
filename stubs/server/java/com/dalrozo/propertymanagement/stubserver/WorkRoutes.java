// Part of the back-end stand-in: doing maintenance on site: finding the lift (box Wi-Fi MAC or
// QR code), starting, the item list of a maintenance kind, the server's clock, and the submitted
// record (it completes the lift's next plan in "wbRecords").
package com.dalrozo.propertymanagement.stubserver;

import static com.dalrozo.propertymanagement.stubserver.StubServer.fail;
import static com.dalrozo.propertymanagement.stubserver.StubServer.ok;
import static com.dalrozo.propertymanagement.stubserver.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class WorkRoutes {
    static void register(Map<String, StubServer.Route> routes) {
        // The user's lifts whose box MAC is among the BSSIDs the phone sees.
        routes.put("/apiv4/GetLiftListByWifi.ashx", (form, store) -> {
            JsonObject user = MaintenanceRoutes.user(store, form.get("UserID"));
            if (user == null || form.get("WifiMac") == null) {
                return fail(1, user == null ? "用户不存在" : "缺少 WifiMac");
            }
            String seen = JsonParser.parseString(form.get("WifiMac")).toString().toLowerCase(Locale.ROOT);
            JsonArray lifts = new JsonArray();
            for (JsonElement element : store.table("lifts")) {
                JsonObject lift = element.getAsJsonObject();
                if (!text(lift, "BaMac").isEmpty() && seen.contains("\"" + text(lift, "BaMac").toLowerCase(Locale.ROOT) + "\"")
                        && member(store, user, lift)) {
                    lifts.add(liftItem(store, lift));
                }
            }
            JsonObject reply = ok();
            reply.add("LiftList", lifts);
            return reply;
        });
        // The lift of a scanned code (its register code).
        routes.put("/apiv4/GetLiftInfoByQrCode.ashx", (form, store) -> {
            JsonObject user = MaintenanceRoutes.user(store, form.get("UserID"));
            JsonObject lift = form.get("RegisterCode") == null ? null : store.find("lifts", "RegisterCode", form.get("RegisterCode").trim());
            if (user == null || lift == null) {
                return fail(1, "未找到该二维码对应的电梯");
            }
            if (!member(store, user, lift)) {
                return fail(2, "该电梯不在您的维保项目中");
            }
            JsonObject reply = ok();
            reply.add("LiftInfo", liftItem(store, lift));
            return reply;
        });
        // Starts (or resumes) the user's maintenance of a lift: the lift with the start time in seconds.
        routes.put("/apiv4/WbStart.ashx", (form, store) -> {
            JsonObject user = MaintenanceRoutes.user(store, form.get("UserID"));
            JsonObject lift = form.get("LiftID") == null ? null : store.find("lifts", "LiftID", form.get("LiftID"));
            if (user == null || lift == null) {
                return fail(1, "电梯不存在");
            }
            if (!member(store, user, lift)) {
                return fail(2, "该电梯不在您的维保项目中");
            }
            JsonObject working = working(store, text(user, "UserId"));
            if (working != null && !text(working, "LiftID").equals(text(lift, "LiftID"))) {
                store.table("wbWorking").remove(working);
                working = null;
            }
            if (working == null) {
                working = new JsonObject();
                working.add("UserID", user.get("UserId"));
                working.add("LiftID", lift.get("LiftID"));
                working.addProperty("startTime", System.currentTimeMillis() / 1000);
                store.table("wbWorking").add(working);
            }
            JsonObject reply = liftItem(store, lift);
            reply.addProperty("status", 0);
            reply.add("startTime", working.get("startTime"));
            return reply;
        });
        // The items of a maintenance kind (0 半月保 .. 3 年保), grouped by the lift's parts.
        routes.put("/apiv4/GetWbItemList.ashx", (form, store) -> {
            JsonObject lift = form.get("LiftID") == null ? null : store.find("lifts", "LiftID", form.get("LiftID"));
            List<JsonObject> items = store.where("wbItemLists", "WbKind", form.get("WbKind") == null ? "" : form.get("WbKind"));
            if (MaintenanceRoutes.user(store, form.get("UserID")) == null || lift == null || items.isEmpty()) {
                return fail(1, lift == null ? "电梯不存在" : "保养类型有误");
            }
            Map<String, JsonArray> parts = new LinkedHashMap<>();
            for (JsonObject item : items) {
                JsonObject part = new JsonObject();
                part.add("MXName", item.get("MXName"));
                part.add("MXYaoQiu", item.get("MXYaoQiu"));
                part.addProperty("MXResult", 0);
                part.addProperty("MXRemark", "");
                JsonArray list = parts.computeIfAbsent(text(item, "LiftPart"), name -> new JsonArray());
                part.addProperty("MxNum", list.size() + 1);
                list.add(part);
            }
            JsonArray wbItems = new JsonArray();
            for (Map.Entry<String, JsonArray> part : parts.entrySet()) {
                JsonObject wbItem = new JsonObject();
                wbItem.addProperty("LiftPart", part.getKey());
                wbItem.addProperty("ItemCount", String.valueOf(part.getValue().size()));
                wbItem.add("ItemList", part.getValue());
                wbItems.add(wbItem);
            }
            JsonObject reply = ok();
            reply.add("WbItemList", wbItems);
            reply.addProperty("WbKind", Integer.parseInt(form.get("WbKind")));
            return reply;
        });
        // The server's clock (milliseconds), stamped on the photos' watermark.
        routes.put("/apiv4/GetToothFair.ashx", (form, store) -> {
            JsonObject reply = ok();
            reply.addProperty("t", String.valueOf(System.currentTimeMillis()));
            return reply;
        });
        // The finished maintenance: completes the lift's next plan (or adds a record), with its
        // items, staff, key points and photos; the lift's due counter moves to its next plan (planned
        // one kind's cycle ahead when there is none).
        routes.put("/apiv4/SubmitLiftWbRecord.ashx", (form, store) -> {
            JsonObject user = MaintenanceRoutes.user(store, form.get("UserID"));
            JsonObject lift = form.get("LiftID") == null ? null : store.find("lifts", "LiftID", form.get("LiftID"));
            if (user == null || lift == null) {
                return fail(1, "电梯不存在");
            }
            JsonArray items = form.get("WBMX") == null ? new JsonArray() : JsonParser.parseString(form.get("WBMX")).getAsJsonArray();
            int kind;
            try {
                kind = Integer.parseInt(form.get("WbKind"));
            } catch (RuntimeException e) {
                kind = -1;
            }
            if (items.size() == 0 || kind < 0 || kind >= MaintenanceRoutes.KINDS.length) {
                return fail(2, "保养数据不完整");
            }
            JsonObject working = working(store, text(user, "UserId"));
            if (working == null || !text(working, "LiftID").equals(text(lift, "LiftID"))) {
                return fail(3, "请先开始保养");
            }
            LocalDateTime start = LocalDateTime.ofEpochSecond(working.get("startTime").getAsLong(), 0, ZoneId.systemDefault().getRules().getOffset(java.time.Instant.now()));
            JsonObject row = MaintenanceRoutes.nextPlan(store, text(lift, "LiftID"));
            if (row == null) {
                row = new JsonObject();
                row.addProperty("WbGuid", "wb-" + java.util.UUID.randomUUID());
                row.add("LiftID", lift.get("LiftID"));
                row.addProperty("PlanDay", 0);
                store.table("wbRecords").add(row);
            }
            JsonArray keyPoints = form.get("KeyPointList") == null ? new JsonArray() : JsonParser.parseString(form.get("KeyPointList")).getAsJsonArray();
            JsonArray checked = new JsonArray();
            for (JsonElement element : items) {
                JsonObject item = element.getAsJsonObject().deepCopy();
                item.addProperty("LiftPart", "");
                checked.add(item);
            }
            JsonArray staff = form.get("WbUserID") == null ? new JsonArray() : JsonParser.parseString(form.get("WbUserID")).getAsJsonArray();
            if (!staff.contains(user.get("UserId"))) {
                staff.add(user.get("UserId"));
            }
            JsonArray pics = new JsonArray();
            for (JsonElement id : form.get("WbPicIds") == null ? new JsonArray() : JsonParser.parseString(form.get("WbPicIds")).getAsJsonArray()) {
                JsonObject pic = store.find("pics", "PicGuidID", id.getAsString());
                pics.add(pic == null ? id.getAsString() : text(pic, "PicUrl"));
            }
            row.addProperty("Done", true);
            row.addProperty("DoneDay", 0);
            row.addProperty("StartTime", String.format(Locale.ROOT, "%02d:%02d", start.getHour(), start.getMinute()));
            row.addProperty("UsingTime", Math.max(1, ChronoUnit.MINUTES.between(start, LocalDateTime.now())));
            row.addProperty("WbKind", kind);
            row.add("WbUserID", staff);
            row.addProperty("Remark", form.get("Remark") == null ? "" : form.get("Remark"));
            row.addProperty("WbFlag", form.get("WbFlag"));
            row.addProperty("QrStatus", "1");
            row.add("Items", checked);
            row.add("KeyPoints", keyPoints);
            row.add("Pics", pics);
            for (String field : new String[]{"PjUserID", "PjRemark", "PjTime", "WYQMURL"}) {
                row.addProperty(field, "");
            }
            row.addProperty("PjScore1", 0);
            row.addProperty("PjScore2", 0);
            if (keyPoints.size() > 0) {
                row.add("Longitude", keyPoints.get(0).getAsJsonObject().get("Longitude"));
                row.add("Latitude", keyPoints.get(0).getAsJsonObject().get("Latitude"));
            }
            store.table("wbWorking").remove(working);
            // the lift's due counter (days to its next maintenance): a half-month kind comes back in 15 days
            JsonObject next = MaintenanceRoutes.nextPlan(store, text(lift, "LiftID"));
            if (next == null) {
                next = new JsonObject();
                next.addProperty("WbGuid", "wb-" + java.util.UUID.randomUUID());
                next.add("LiftID", lift.get("LiftID"));
                next.addProperty("PlanDay", new int[]{15, 90, 180, 365}[kind]);
                next.addProperty("Done", false);
                store.table("wbRecords").add(next);
            }
            lift.addProperty("WbDue", next.get("PlanDay").getAsInt());
            return ok();
        });
    }

    private static JsonObject working(Store store, String userId) {
        return store.find("wbWorking", "UserID", userId);
    }

    /** Whether the lift is in one of the user's projects. */
    private static boolean member(Store store, JsonObject user, JsonObject lift) {
        JsonObject project = store.find("projects", "YzGuid", text(lift, "YzGuid"));
        return project != null && project.getAsJsonArray("Members").contains(user.get("UserId"));
    }

    private static JsonObject liftItem(Store store, JsonObject lift) {
        JsonObject item = new JsonObject();
        for (String field : new String[]{"LiftID", "YzGuid", "Address", "BaMac", "RegisterCode", "InternalNum"}) {
            item.add(field, lift.get(field));
        }
        item.add("YzName", store.find("projects", "YzGuid", text(lift, "YzGuid")).get("YzName"));
        return item;
    }

    private WorkRoutes() {
    }
}

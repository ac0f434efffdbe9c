// Part of the back-end stand-in: lifts, their live run data, breakdown reports of the lift box and the video monitor keys.
package com.dalrozo.propertymanagement.stubserver;

import static com.dalrozo.propertymanagement.stubserver.StubServer.fail;
import static com.dalrozo.propertymanagement.stubserver.StubServer.ok;
import static com.dalrozo.propertymanagement.stubserver.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

final class LiftRoutes {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final String[] LIST_FIELDS = {"LiftID", "Address", "InternalNum", "RegisterCode", "LiftType", "Brand",
            "WatchDevice", "BaMac", "BaOK", "IsOnline", "WbSign", "WbRemark", "BzSign", "BzRemark"};

    static void register(Map<String, StubServer.Route> routes) {
        // A project's lifts, paged; IsOnline "1" keeps the lifts whose alarm box is online,
        // Unnormal "1" the lifts that are stopped or reported broken.
        routes.put("/apiv4/GetLiftList.ashx", (form, store) -> {
            if (user(form, store) == null) {
                return fail(1, "用户不存在");
            }
            JsonObject project = store.find("projects", "YzGuid", form.get("YzGuid"));
            if (project == null) {
                return fail(2, "项目不存在");
            }
            int page, size;
            try {
                page = Integer.parseInt(form.get("PageNum"));
                size = Integer.parseInt(form.get("PageSize"));
            } catch (NumberFormatException e) {
                return fail(3, "页码或每页条数不正确");
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject lift : store.where("lifts", "YzGuid", text(project, "YzGuid"))) {
                boolean online = lift.get("IsOnline").getAsInt() == 1;
                boolean unnormal = !"1".equals(text(lift, "State")) || "1".equals(text(lift, "BzSign"));
                if (("1".equals(form.get("IsOnline")) && !online) || ("1".equals(form.get("Unnormal")) && !unnormal)) {
                    continue;
                }
                found.add(lift);
            }
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * size; i >= 0 && i < found.size() && i < page * size; i++) {
                JsonObject row = new JsonObject();
                row.addProperty("rowId", String.valueOf(i + 1));
                for (String field : LIST_FIELDS) {
                    row.add(field, found.get(i).get(field));
                }
                patrol(store, text(found.get(i), "LiftID"), row);
                list.add(row);
            }
            JsonObject reply = ok();
            reply.add("YzGuid", project.get("YzGuid"));
            reply.add("YzName", project.get("YzName"));
            reply.addProperty("LiftCount", String.valueOf(found.size()));
            reply.addProperty("HasMore", page * size < found.size());
            reply.add("LiftList", list);
            return reply;
        });
        // One lift's nameplate, counters of its records (each as many as its tab lists), its stop
        // figures over the stop-rate screen's "全部", its maintenance people and its run distance rank.
        routes.put("/apiv4/GetLiftInfo.ashx", (form, store) -> {
            JsonObject user = user(form, store);
            if (user == null) {
                return fail(1, "用户不存在");
            }
            JsonObject lift = store.find("lifts", "LiftID", form.get("LiftID"));
            if (lift == null) {
                return fail(2, "电梯不存在");
            }
            String liftId = text(lift, "LiftID");
            JsonObject project = store.find("projects", "YzGuid", text(lift, "YzGuid"));
            JsonObject reply = ok();
            for (String field : new String[]{"LiftID", "Address", "InternalNum", "RegisterCode", "LiftType", "Brand", "BaMac", "WatchDevice", "Miles"}) {
                reply.add(field, lift.get(field));
            }
            reply.addProperty("IsOnLine", lift.get("IsOnline").getAsInt());
            JsonObject info = store.find("liftInfo", "LiftID", liftId);
            if (info != null) {
                for (String field : info.keySet()) {
                    reply.add(field, info.get(field));
                }
            }
            reply.add("YzName", project.get("YzName"));
            int rank = 1;
            for (JsonObject other : store.where("lifts", "YzGuid", text(lift, "YzGuid"))) {
                rank += Long.parseLong(text(other, "Miles")) > Long.parseLong(text(lift, "Miles")) ? 1 : 0;
            }
            reply.addProperty("MilesRank", String.valueOf(rank));
            int done = 0, last = Integer.MIN_VALUE;
            for (JsonObject record : store.where("wbRecords", "LiftID", liftId)) {
                if (record.has("Done") && record.get("Done").getAsBoolean() && record.has("DoneDay")) {
                    done++;
                    last = Math.max(last, record.get("DoneDay").getAsInt());
                }
            }
            reply.addProperty("WbCount", String.valueOf(done));
            reply.addProperty("WbTime", done == 0 ? "" : LocalDate.now().plusDays(last).toString());
            int repairs = 0, rescues = 0;
            for (JsonObject repair : store.where("repairs", "LiftID", liftId)) {
                repairs += "done".equals(text(repair, "Stage")) ? 1 : 0;
            }
            for (JsonObject rescue : store.where("rescues", "LiftID", liftId)) {
                rescues += "2".equals(text(rescue, "FinishStatus")) ? 1 : 0;
            }
            reply.addProperty("WxCount", String.valueOf(repairs));
            reply.addProperty("JyCount", String.valueOf(rescues));
            reply.addProperty("YjCount", String.valueOf(store.where("warnings", "LiftID", liftId).size()));
            int stopped = StatusRoutes.stopHours(store, liftId, StatusRoutes.KEPT_DAYS);
            reply.addProperty("stopPer", StatusRoutes.percent(stopped, StatusRoutes.KEPT_DAYS * 24));
            reply.addProperty("stopDay", String.format(Locale.US, "%.2f", stopped / 24.0));
            JsonObject health = store.find("liftHealth", "LiftID", liftId);
            reply.addProperty("HealthyScore", health == null ? 0 : health.get("HealthyScore").getAsInt());
            JsonArray people = new JsonArray();
            for (JsonElement member : project.getAsJsonArray("Members")) {
                JsonObject person = store.find("users", "UserId", member.getAsString());
                JsonObject row = new JsonObject();
                row.add("UserName", person.get("UserName"));
                row.add("Name", person.get("NickName"));
                row.add("Telephone", person.get("Telephone"));
                people.add(row);
            }
            reply.add("WbPerson", people);
            return reply;
        });
        // The live state of one lift, by the MAC of its black box.
        routes.put("/apiv4/GetBaRunData.ashx", (form, store) -> {
            JsonObject lift = store.find("lifts", "BaMac", form.get("ID"));
            if (lift == null) {
                return fail(1, "黑匣子不存在");
            }
            JsonObject project = store.find("projects", "YzGuid", text(lift, "YzGuid"));
            JsonObject code = store.find("errorCodes", "Code", text(lift, "ErrorCode"));
            JsonObject reply = state(lift);
            reply.add("ID", lift.get("BaMac"));
            reply.add("YzName", project.get("YzName"));
            reply.add("Address", lift.get("Address"));
            reply.add("InternalNum", lift.get("InternalNum"));
            reply.addProperty("FloorOffset", 0);
            reply.add("Code", lift.get("ErrorCode"));
            reply.addProperty("ErrorCodeType", code == null ? "无" : text(code, "Type"));
            reply.addProperty("ErrorCodeMean", code == null ? "" : text(code, "Mean"));
            reply.addProperty("NoData", !"正常".equals(text(lift, "BaOK")));
            reply.addProperty("Time", LocalDateTime.now().format(TIME));
            reply.add("Data", new JsonArray());
            return reply;
        });
        // The live state of several lifts, asked by register codes, keyed by black-box MAC; lifts
        // whose black box is not working are left out.
        routes.put("/apiv4/GetBatchBaRunData.ashx", (form, store) -> {
            if (form.get("ID") == null || form.get("ID").isEmpty()) {
                return fail(1, "缺少 ID");
            }
            JsonObject states = new JsonObject();
            for (String registerCode : form.get("ID").split(",")) {
                JsonObject lift = store.find("lifts", "RegisterCode", registerCode.trim());
                if (lift != null && "正常".equals(text(lift, "BaOK"))) {
                    JsonObject state = state(lift);
                    JsonObject item = new JsonObject();
                    item.add("R", state.get("Rank"));
                    item.add("F", state.get("Floor"));
                    item.add("O", state.get("Open"));
                    item.add("U", state.get("UpOrDown"));
                    item.add("D", state.get("Disp"));
                    states.add(text(lift, "BaMac"), item);
                }
            }
            JsonObject reply = ok();
            reply.add("liftStatus", states);
            return reply;
        });
        // Sets ("1") or clears ("0") a lift's under-maintenance mark.
        routes.put("/apiv4/WbRemark.ashx", (form, store) -> {
            if (user(form, store) == null) {
                return fail(1, "用户不存在");
            }
            JsonObject lift = store.find("lifts", "LiftID", form.get("LiftID"));
            if (lift == null) {
                return fail(2, "电梯不存在");
            }
            String sign = form.get("WbSign");
            if (!"0".equals(sign) && !"1".equals(sign)) {
                return fail(3, "维保标记不正确");
            }
            lift.addProperty("WbSign", sign);
            lift.addProperty("WbRemark", "1".equals(sign) ? "维保中" : "");
            return ok();
        });
        // The lift's latest breakdown report.
        routes.put("/apiv4/DtbBzDetail.ashx", (form, store) -> {
            if (user(form, store) == null) {
                return fail(1, "用户不存在");
            }
            if (store.find("lifts", "LiftID", form.get("LiftID")) == null) {
                return fail(2, "电梯不存在");
            }
            List<JsonObject> reports = store.where("breakdownReports", "LiftID", form.get("LiftID"));
            if (reports.isEmpty()) {
                return fail(3, "该电梯没有报修单");
            }
            JsonObject report = reports.get(reports.size() - 1);
            JsonObject reply = ok();
            for (String field : new String[]{"BzPerson", "BzType", "BzRemark", "BzTime"}) {
                reply.add(field, report.get(field));
            }
            return reply;
        });
        // A breakdown report: the kinds of fault ticked and a remark; the lift is then marked as reported.
        routes.put("/apiv4/DtbBzRemark.ashx", (form, store) -> {
            JsonObject user = user(form, store);
            if (user == null) {
                return fail(1, "用户不存在");
            }
            JsonObject lift = store.find("lifts", "LiftID", form.get("LiftID"));
            if (lift == null) {
                return fail(2, "电梯不存在");
            }
            if (form.get("BzType") == null || form.get("BzType").isEmpty()) {
                return fail(3, "请选择故障类型");
            }
            JsonObject report = new JsonObject();
            report.addProperty("BzGuid", UUID.randomUUID().toString());
            report.add("LiftID", lift.get("LiftID"));
            report.add("BzPerson", user.get("UserName"));
            report.addProperty("BzType", form.get("BzType"));
            report.addProperty("BzRemark", form.get("BzRemark") == null ? "" : form.get("BzRemark"));
            report.addProperty("BzTime", LocalDateTime.now().format(TIME));
            report.add("UserId", user.get("UserId"));
            store.table("breakdownReports").add(report);
            lift.addProperty("BzSign", "1");
            lift.addProperty("BzRemark", "报修中");
            return ok();
        });
        // Asks the lift's alarm box for a video session ("monitor" or "call"); the caller signs
        // with the account's phone and password.
        routes.put("/apiv4/SendJms.ashx", (form, store) -> {
            JsonObject user = store.find("users", "Telephone", form.get("Telephone"));
            if (user == null || !text(user, "Password").equals(form.get("Password"))) {
                return fail(405, "账号或密码已失效，请重新登录");
            }
            JsonObject lift = store.find("lifts", "RegisterCode", form.get("RegisterCode"));
            if (lift == null) {
                return fail(1, "电梯不存在");
            }
            if (text(lift, "WatchDevice").trim().isEmpty()) {
                return fail(401, "未安装报警机");
            }
            if (!"monitor".equals(form.get("Type")) && !"call".equals(form.get("Type"))) {
                return fail(2, "呼叫类型不正确");
            }
            JsonObject call = new JsonObject();
            call.add("LiftID", lift.get("LiftID"));
            call.addProperty("WatchDevice", text(lift, "WatchDevice").trim());
            call.add("UserId", user.get("UserId"));
            call.addProperty("Type", form.get("Type"));
            call.addProperty("Time", LocalDateTime.now().format(TIME));
            store.table("monitorCalls").add(call);
            return ok();
        });
        // The video service's key for an alarm box (the request is a JSON text in "data"); only
        // issued after a session was asked for that box.
        routes.put("/key/dynamicKey/getDynamicKey.do", (form, store) -> {
            JsonObject para = form.get("data") == null ? null : JsonParser.parseString(form.get("data")).getAsJsonObject().getAsJsonObject("para");
            if (para == null || text(para, "mac").isEmpty() || text(para, "validateKey").isEmpty()) {
                return fail(1, "缺少 mac");
            }
            boolean known = false;
            for (JsonElement lift : store.table("lifts")) {
                known |= text(lift.getAsJsonObject(), "WatchDevice").trim().equals(text(para, "mac"));
            }
            if (!known) {
                return fail(2, "报警机不存在");
            }
            if (store.find("monitorCalls", "WatchDevice", text(para, "mac")) == null) {
                return fail(3, "未向该报警机发起视频请求");
            }
            JsonObject key = new JsonObject();
            key.addProperty("mac", text(para, "mac"));
            key.addProperty("channelkey", UUID.randomUUID().toString().replace("-", ""));
            key.addProperty("appID_encrypt", UUID.randomUUID().toString().replace("-", ""));
            key.addProperty("timeout", "120");
            store.table("monitorKeys").add(key);
            JsonObject reply = ok();
            reply.add("para", key);
            return reply;
        });
    }

    /** The signed-in user the request names (the app sends UserID or UserId). */
    private static JsonObject user(Map<String, String> form, Store store) {
        return store.find("users", "UserId", form.containsKey("UserID") ? form.get("UserID") : form.get("UserId"));
    }

    /**
     * The lift's latest patrol (the patrol area's table): XjSign "1" with the number of abnormal
     * items (state "1" or "3"), "0" when all were normal, "" when it was never patrolled.
     */
    private static void patrol(Store store, String liftId, JsonObject row) {
        JsonObject latest = null;
        for (JsonObject patrol : store.where("patrols", "LiftID", liftId)) {
            if (latest == null || text(patrol, "XjTime").compareTo(text(latest, "XjTime")) > 0) {
                latest = patrol;
            }
        }
        int abnormal = 0;
        if (latest != null) {
            for (Map.Entry<String, JsonElement> item : latest.getAsJsonObject("Items").entrySet()) {
                abnormal += "1".equals(item.getValue().getAsString()) || "3".equals(item.getValue().getAsString()) ? 1 : 0;
            }
        }
        row.addProperty("XjSign", latest == null ? "" : abnormal > 0 ? "1" : "0");
        row.addProperty("XjRemark", latest == null || abnormal > 0 ? "" : "巡检正常");
        row.addProperty("UnnormalNum", String.valueOf(abnormal));
    }

    /** A lift's run state from its row. */
    private static JsonObject state(JsonObject lift) {
        JsonObject state = ok();
        for (String field : new String[]{"Floor", "Open", "UpOrDown", "Disp", "Rank"}) {
            state.add(field, lift.get(field));
        }
        return state;
    }

    private LiftRoutes() {
    }
}

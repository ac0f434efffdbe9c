// Part of the back-end stand-in: trapped-passenger rescues (table "rescues": FinishStatus 0 waiting,
// 1 accepted by WbAnswerUser, 2 finished).
package com.dalrozo.propertymanagement.stubserver;

import static com.dalrozo.propertymanagement.stubserver.StubServer.fail;
import static com.dalrozo.propertymanagement.stubserver.StubServer.ok;
import static com.dalrozo.propertymanagement.stubserver.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class RescueRoutes {
    static void register(Map<String, StubServer.Route> routes) {
        // A project's rescues: HasDone "0" the open ones (waiting or accepted), "1" the finished
        // ones; newest first, paged.
        routes.put("/apiv4/GetKrList.ashx", (form, store) -> {
            if (store.find("users", "UserId", form.get("UserId")) == null) {
                return fail(1, "用户不存在");
            }
            JsonObject project = store.find("projects", "YzGuid", form.get("YzGuid"));
            if (project == null) {
                return fail(2, "项目不存在");
            }
            if (!paged(form)) {
                return fail(6, "缺少分页参数");
            }
            boolean done = "1".equals(form.get("HasDone"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement row : store.table("rescues")) {
                JsonObject rescue = row.getAsJsonObject();
                JsonObject lift = store.find("lifts", "LiftID", text(rescue, "LiftID"));
                if (lift != null && text(lift, "YzGuid").equals(form.get("YzGuid"))
                        && (rescue.get("FinishStatus").getAsInt() == 2) == done) {
                    found.add(rescue);
                }
            }
            JsonArray list = new JsonArray();
            List<JsonObject> page = page(found, form.get("PageNum"), form.get("PageSize"));
            for (JsonObject rescue : page) {
                list.add(withLift(store, rescue));
            }
            JsonObject reply = ok();
            reply.add("YzGuid", project.get("YzGuid"));
            reply.add("YzName", project.get("YzName"));
            reply.addProperty("LiftCount", String.valueOf(store.where("lifts", "YzGuid", form.get("YzGuid")).size()));
            reply.addProperty("KrCount", String.valueOf(found.size()));
            reply.addProperty("HasMore", hasMore(found, form.get("PageNum"), form.get("PageSize")));
            reply.add("KrList", list);
            return reply;
        });
        // One rescue with its lift, who accepted it and how it ended.
        routes.put("/apiv4/GetKrDetail.ashx", (form, store) -> {
            JsonObject rescue = store.find("rescues", "GzGuid", form.get("GzGuid"));
            if (rescue == null) {
                return fail(2, "救援不存在");
            }
            JsonObject reply = withLift(store, rescue);
            reply.addProperty("status", 0);
            reply.addProperty("IsOnline", text(rescue, "IsOnline"));
            reply.addProperty("isDeviceOnline", rescue.get("IsOnline").getAsInt());
            reply.addProperty("ReachManName", names(store, rescue.getAsJsonArray("JyUserID"),
                    text(rescue, "WbAnswerUser")));
            reply.addProperty("HasDone", rescue.get("FinishStatus").getAsInt() == 2);
            reply.remove("PicList");
            return reply;
        });
        // KrType 1: the user takes the rescue (refused when another user took it or it is
        // finished); KrType 0: the user closes it as a false alarm.
        routes.put("/apiv4/SetKrStatus.ashx", (form, store) -> {
            JsonObject user = store.find("users", "UserId", form.get("UserID"));
            if (user == null) {
                return fail(1, "用户不存在");
            }
            JsonObject rescue = store.find("rescues", "GzGuid", form.get("GzGuid"));
            if (rescue == null) {
                return fail(2, "救援不存在");
            }
            if (rescue.get("FinishStatus").getAsInt() == 2) {
                return fail(3, "该救援已结束");
            }
            String taker = text(rescue, "WbAnswerUser");
            if (!taker.isEmpty() && !taker.equals(text(user, "UserId"))) {
                return fail(4, "该救援已由" + text(store.find("users", "UserId", taker), "UserName") + "接单");
            }
            if ("1".equals(form.get("KrType"))) {
                rescue.addProperty("FinishStatus", 1);
                rescue.addProperty("WbAnswerUser", text(user, "UserId"));
                rescue.addProperty("WbAnswerTime", now());
            } else if ("0".equals(form.get("KrType"))) {
                rescue.addProperty("FinishStatus", 2);
                rescue.addProperty("FinishTime", now());
                rescue.addProperty("FinishRemark", "误报");
            } else {
                return fail(5, "未知的处理类型");
            }
            return ok();
        });
        // The rescue record (a JSON body): the result, how many were freed and who came; the
        // rescue is then finished.
        routes.put("/apiv4/SubmitKrSave.ashx", (form, store) -> {
            JsonObject rescue = store.find("rescues", "GzGuid", form.get("GzGuid"));
            if (rescue == null) {
                return fail(2, "救援不存在");
            }
            if (rescue.get("FinishStatus").getAsInt() != 1) {
                return fail(3, rescue.get("FinishStatus").getAsInt() == 2 ? "该救援已结束" : "该救援尚未接单");
            }
            if (field(form, "CompleteRemark").isEmpty() || field(form, "Hsjcrs").isEmpty() || form.get("JyUserID") == null) {
                return fail(6, "救援记录不完整");
            }
            JsonArray staff = JsonParser.parseString(form.get("JyUserID")).getAsJsonArray();
            for (JsonElement id : staff) {
                if (store.find("users", "UserId", id.getAsString()) == null) {
                    return fail(1, "救援人员不存在");
                }
            }
            String time = now();
            rescue.addProperty("FinishStatus", 2);
            rescue.addProperty("CompleteRemark", form.get("CompleteRemark"));
            rescue.addProperty("Hsjcrs", form.get("Hsjcrs"));
            rescue.add("JyUserID", staff);
            rescue.addProperty("ReachTime", time);
            rescue.addProperty("FinishTime", time);
            rescue.addProperty("FinishRemark", "已救援");
            return ok();
        });
        // The lift's finished rescues (the one-lift screen's rescue tab), newest first, paged.
        routes.put("/apiv4/GetLiftKrjyList.ashx", (form, store) -> {
            if (store.find("lifts", "LiftID", form.get("LiftID")) == null) {
                return fail(2, "电梯不存在");
            }
            if (!paged(form)) {
                return fail(6, "缺少分页参数");
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject rescue : store.where("rescues", "LiftID", form.get("LiftID"))) {
                if (rescue.get("FinishStatus").getAsInt() == 2) {
                    found.add(rescue);
                }
            }
            JsonArray list = new JsonArray();
            for (JsonObject rescue : page(found, form.get("PageNum"), form.get("PageSize"))) {
                JsonObject item = withLift(store, rescue);
                item.add("CompleteTime", rescue.get("FinishTime"));
                item.addProperty("WbyNames", names(store, rescue.getAsJsonArray("JyUserID"), ""));
                JsonArray staff = rescue.getAsJsonArray("JyUserID");
                item.addProperty("WbUnitName", staff.size() == 0 ? ""
                        : text(store.find("users", "UserId", staff.get(0).getAsString()), "UnitName"));
                item.add("krPicList", rescue.get("PicList"));
                list.add(item);
            }
            JsonObject reply = ok();
            reply.addProperty("HasMore", hasMore(found, form.get("PageNum"), form.get("PageSize")));
            reply.add("JyHistoryList", list);
            return reply;
        });
    }

    /** A rescue row with its lift's and project's fields. */
    private static JsonObject withLift(Store store, JsonObject rescue) {
        JsonObject item = rescue.deepCopy();
        JsonObject lift = store.find("lifts", "LiftID", text(rescue, "LiftID"));
        for (String field : new String[]{"Address", "InternalNum", "RegisterCode", "BaMac"}) {
            item.add(field, lift.get(field));
        }
        item.add("YzName", store.find("projects", "YzGuid", text(lift, "YzGuid")).get("YzName"));
        item.remove("JyUserID");
        return item;
    }

    /** The names of the users (or of the one fallback user when there are none), space-separated. */
    private static String names(Store store, JsonArray ids, String fallback) {
        List<String> names = new ArrayList<>();
        for (JsonElement id : ids) {
            names.add(text(store.find("users", "UserId", id.getAsString()), "UserName"));
        }
        if (names.isEmpty() && !fallback.isEmpty()) {
            names.add(text(store.find("users", "UserId", fallback), "UserName"));
        }
        return String.join(" ", names);
    }

    private static boolean paged(Map<String, String> form) {
        return field(form, "PageNum").matches("[1-9][0-9]*") && field(form, "PageSize").matches("[1-9][0-9]*");
    }

    private static List<JsonObject> page(List<JsonObject> rows, String pageNum, String pageSize) {
        rows.sort((a, b) -> text(b, "GzTime").compareTo(text(a, "GzTime")));
        int size = Integer.parseInt(pageSize);
        int from = Math.min((Integer.parseInt(pageNum) - 1) * size, rows.size());
        return rows.subList(from, Math.min(from + size, rows.size()));
    }

    private static boolean hasMore(List<JsonObject> rows, String pageNum, String pageSize) {
        return Integer.parseInt(pageNum) * Integer.parseInt(pageSize) < rows.size();
    }

    private static String field(Map<String, String> form, String field) {
        return form.get(field) == null ? "" : form.get(field).trim();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private RescueRoutes() {
    }
}

// Part of the back-end stand-in: patrols. A patrol is one round on one lift: each item of the
// patrol catalogue with its state ("0" normal, "1" abnormal, "3" abnormal not yet handled).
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

final class PatrolRoutes {
    static void register(Map<String, StubServer.Route> routes) {
        // The project's lifts with their latest patrol; LiftStatus 0 normal, 1 abnormal, 2 not
        // patrolled, 3 all.
        routes.put("/apiv4/GetXjList.ashx", (form, store) -> {
            JsonObject project = store.find("projects", "YzGuid", form.get("YzGuid"));
            if (project == null) {
                return fail(1, "项目不存在");
            }
            String[] normalOf = {"1", "0", "2"};
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject lift : store.where("lifts", "YzGuid", form.get("YzGuid"))) {
                JsonObject item = summary(store, lift, latest(store, text(lift, "LiftID")));
                if ("3".equals(form.get("LiftStatus")) || normalOf[Integer.parseInt(form.get("LiftStatus"))].equals(text(item, "Normal"))) {
                    found.add(item);
                }
            }
            JsonObject reply = page(found, form, "LiftList");
            reply.add("YzGuid", project.get("YzGuid"));
            reply.add("YzName", project.get("YzName"));
            reply.addProperty("LiftCount", String.valueOf(found.size()));
            return reply;
        });
        // One lift's patrols, newest first.
        routes.put("/apiv4/GetLiftXjList.ashx", (form, store) -> {
            JsonObject lift = store.find("lifts", "LiftID", form.get("LiftID"));
            if (lift == null) {
                return fail(1, "电梯不存在");
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject patrol : newestFirst(store, form.get("LiftID"))) {
                JsonObject item = summary(store, lift, patrol);
                item.add("XjID", patrol.get("XjID"));
                item.addProperty("XjDate", text(patrol, "XjTime").substring(0, 10));
                found.add(item);
            }
            JsonObject reply = page(found, form, "LiftList");
            for (String field : new String[]{"LiftID", "InternalNum", "RegisterCode", "Address"}) {
                reply.add(field, lift.get(field));
            }
            return reply;
        });
        routes.put("/apiv4/GetXjDetail.ashx", (form, store) -> {
            JsonObject patrol = store.find("patrols", "XjID", form.get("XjID"));
            return patrol == null ? fail(1, "巡检记录不存在") : detail(store, patrol);
        });
        // The lift's latest patrol, or the catalogue not yet patrolled.
        routes.put("/apiv4/GetXjItems.ashx", (form, store) -> {
            if (store.find("lifts", "LiftID", form.get("LiftID")) == null) {
                return fail(1, "电梯不存在");
            }
            JsonObject patrol = latest(store, form.get("LiftID"));
            JsonObject reply = patrol == null ? detail(store, new JsonObject()) : detail(store, patrol);
            reply.addProperty("LiftID", form.get("LiftID"));
            return reply;
        });
        // Changes the items and remark of the lift's latest patrol (a first patrol when it has none).
        routes.put("/apiv4/SubmitXjItems.ashx", (form, store) -> {
            JsonObject user = store.find("users", "UserId", form.get("UserID"));
            if (user == null || store.find("lifts", "LiftID", form.get("LiftID")) == null) {
                return fail(1, user == null ? "用户不存在" : "电梯不存在");
            }
            JsonArray items = form.get("items") == null ? new JsonArray() : JsonParser.parseString(form.get("items")).getAsJsonArray();
            if (items.size() == 0) {
                return fail(2, "没有巡检项目");
            }
            JsonObject patrol = latest(store, form.get("LiftID"));
            if (patrol == null) {
                patrol = new JsonObject();
                patrol.addProperty("XjID", "X-" + (store.table("patrols").size() + 1));
                patrol.addProperty("LiftID", form.get("LiftID"));
                patrol.add("Items", new JsonObject());
                store.table("patrols").add(patrol);
            }
            patrol.addProperty("UserId", form.get("UserID"));
            patrol.addProperty("XjTime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
            patrol.addProperty("Remark", form.get("Remark"));
            for (JsonElement item : items) {
                patrol.getAsJsonObject("Items").add(text(item.getAsJsonObject(), "code"), item.getAsJsonObject().get("state"));
            }
            return ok();
        });
    }

    private static List<JsonObject> newestFirst(Store store, String liftId) {
        List<JsonObject> patrols = store.where("patrols", "LiftID", liftId);
        patrols.sort((a, b) -> text(b, "XjTime").compareTo(text(a, "XjTime")));
        return patrols;
    }

    private static JsonObject latest(Store store, String liftId) {
        List<JsonObject> patrols = newestFirst(store, liftId);
        return patrols.isEmpty() ? null : patrols.get(0);
    }

    /** "1" all items normal, "0" some abnormal, "2" not patrolled. */
    private static String normal(JsonObject patrol) {
        if (patrol == null) {
            return "2";
        }
        for (Map.Entry<String, JsonElement> item : patrol.getAsJsonObject("Items").entrySet()) {
            if (!"0".equals(item.getValue().getAsString())) {
                return "0";
            }
        }
        return "1";
    }

    private static final String[] REMARKS = {"异常", "正常", "未巡检"};

    /** A lift and one of its patrols as a row of the patrol lists. */
    private static JsonObject summary(Store store, JsonObject lift, JsonObject patrol) {
        JsonObject item = new JsonObject();
        for (String field : new String[]{"LiftID", "InternalNum", "Address", "RegisterCode"}) {
            item.add(field, lift.get(field));
        }
        String normal = normal(patrol);
        item.addProperty("Normal", normal);
        item.addProperty("XjRemark", REMARKS[Integer.parseInt(normal)]);
        if (patrol != null) {
            JsonObject person = store.find("users", "UserId", text(patrol, "UserId"));
            item.add("XjTime", patrol.get("XjTime"));
            item.addProperty("XjPerson", person == null ? "" : text(person, "UserName"));
            item.addProperty("Tel", person == null ? "" : text(person, "Telephone"));
        }
        return item;
    }

    /** The patrol's items by part, each with its state ("2" when not patrolled). */
    private static JsonObject detail(Store store, JsonObject patrol) {
        JsonObject reply = ok();
        boolean done = patrol.has("Items");
        reply.addProperty("done", done);
        if (done) {
            JsonObject person = store.find("users", "UserId", text(patrol, "UserId"));
            reply.addProperty("xjPerson", person == null ? "" : text(person, "UserName"));
            reply.add("xjTime", patrol.get("XjTime"));
            reply.add("xjRemark", patrol.get("Remark"));
        }
        reply.addProperty("remark", REMARKS[Integer.parseInt(normal(done ? patrol : null))]);
        JsonArray parts = new JsonArray();
        JsonObject part = null;
        for (JsonElement row : store.table("patrolItems")) {
            JsonObject catalogued = row.getAsJsonObject();
            if (part == null || !text(part, "part").equals(text(catalogued, "part"))) {
                part = new JsonObject();
                part.add("part", catalogued.get("part"));
                part.add("items", new JsonArray());
                parts.add(part);
            }
            JsonObject item = new JsonObject();
            item.add("code", catalogued.get("code"));
            item.add("name", catalogued.get("name"));
            JsonElement state = done ? patrol.getAsJsonObject("Items").get(text(catalogued, "code")) : null;
            item.addProperty("state", state == null ? "2" : state.getAsString());
            part.getAsJsonArray("items").add(item);
        }
        reply.add("list", parts);
        return reply;
    }

    /** One page (PageNum from 1, PageSize rows) of the list, under the given name, with HasMore. */
    static JsonObject page(List<JsonObject> rows, Map<String, String> form, String name) {
        int size = Integer.parseInt(form.get("PageSize"));
        int from = (Integer.parseInt(form.get("PageNum")) - 1) * size;
        JsonArray data = new JsonArray();
        rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())).forEach(data::add);
        JsonObject reply = ok();
        reply.add(name, data);
        reply.addProperty("HasMore", from + size < rows.size());
        return reply;
    }

    private PatrolRoutes() {
    }
}

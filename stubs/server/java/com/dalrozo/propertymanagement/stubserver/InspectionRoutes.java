// Part of the back-end stand-in: annual inspections. A lift's row holds its next inspection date
// (CheckDate, or DueInDays counted from today in the seed data), whether it is done, the
// registry's people and units, and the log of date changes.
package com.dalrozo.propertymanagement.stubserver;

import static com.dalrozo.propertymanagement.stubserver.StubServer.fail;
import static com.dalrozo.propertymanagement.stubserver.StubServer.ok;
import static com.dalrozo.propertymanagement.stubserver.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class InspectionRoutes {
    static void register(Map<String, StubServer.Route> routes) {
        // The project's lifts that have an inspection date; YcType 0 all, 1 done, 2 coming, 3 overdue.
        routes.put("/apiv4/GetLiftYcList.ashx", (form, store) -> {
            JsonObject project = store.find("projects", "YzGuid", form.get("YzGuid"));
            if (project == null) {
                return fail(1, "项目不存在");
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject lift : store.where("lifts", "YzGuid", form.get("YzGuid"))) {
                JsonObject row = store.find("inspections", "LiftID", text(lift, "LiftID"));
                if (row != null && !date(row).isEmpty()) {
                    JsonObject item = item(lift);
                    item.addProperty("CheckDate", date(row));
                    item.add("CheckUnitName", row.get("CheckUnitName"));
                    item.addProperty("YcStatus", row.get("Done").getAsBoolean() ? "0" : date(row).compareTo(LocalDate.now().toString()) < 0 ? "2" : "1");
                    if ("0".equals(form.get("YcType")) || String.valueOf(Integer.parseInt(text(item, "YcStatus")) + 1).equals(form.get("YcType"))) {
                        found.add(item);
                    }
                }
            }
            JsonObject reply = PatrolRoutes.page(found, form, "YcList");
            reply.add("YzGuid", project.get("YzGuid"));
            reply.add("YzName", project.get("YzName"));
            reply.addProperty("LiftCount", String.valueOf(store.where("lifts", "YzGuid", form.get("YzGuid")).size()));
            reply.addProperty("YcCount", String.valueOf(found.size()));
            return reply;
        });
        // The project's lifts with no inspection date yet.
        routes.put("/apiv4/GetLiftNoYcDateList.ashx", (form, store) -> {
            if (store.find("projects", "YzGuid", form.get("YzGuid")) == null) {
                return fail(1, "项目不存在");
            }
            JsonArray list = new JsonArray();
            for (JsonObject lift : store.where("lifts", "YzGuid", form.get("YzGuid"))) {
                JsonObject row = store.find("inspections", "LiftID", text(lift, "LiftID"));
                if (row == null || date(row).isEmpty()) {
                    list.add(item(lift));
                }
            }
            JsonObject reply = ok();
            reply.add("YcList", list);
            return reply;
        });
        routes.put("/apiv4/GetLiftYcDetail.ashx", (form, store) -> {
            JsonObject lift = store.find("lifts", "LiftID", form.get("LiftID"));
            JsonObject row = store.find("inspections", "LiftID", form.get("LiftID"));
            if (lift == null || row == null) {
                return fail(1, "电梯不存在");
            }
            JsonObject reply = ok();
            reply.add("Address", lift.get("Address"));
            reply.add("RegisterCode", lift.get("RegisterCode"));
            for (String field : new String[]{"RegisterOrg", "WyUnitName", "WyPerson", "WyTel", "CheckUnitName", "CSName"}) {
                reply.add(field, row.get(field));
            }
            reply.addProperty("YcDate", date(row));
            JsonArray people = new JsonArray();
            JsonObject project = store.find("projects", "YzGuid", text(lift, "YzGuid"));
            for (JsonElement member : project.getAsJsonArray("Members")) {
                JsonObject user = store.find("users", "UserId", member.getAsString());
                reply.add("WbUnitName", user.get("UnitName"));
                JsonObject person = new JsonObject();
                person.add("WbName", user.get("UserName"));
                person.add("Tel", user.get("Telephone"));
                people.add(person);
            }
            reply.add("WbPerson", people);
            reply.add("YcList", row.get("Changes"));
            return reply;
        });
        // Sets the next inspection date of each lift (LiftID: ids joined by commas), logging the change.
        routes.put("/apiv4/SetLiftYcData.ashx", (form, store) -> {
            JsonObject user = store.find("users", "UserId", form.get("UserID"));
            String day = form.get("YcDate") == null ? "" : form.get("YcDate").trim();
            if (user == null || day.isEmpty() || form.get("LiftID") == null || form.get("LiftID").isEmpty()) {
                return fail(1, user == null ? "用户不存在" : "请选择电梯和日期");
            }
            List<JsonObject> rows = new ArrayList<>();
            for (String liftId : form.get("LiftID").split(",")) {
                JsonObject row = store.find("inspections", "LiftID", liftId);
                if (row == null) {
                    return fail(2, "电梯不存在");
                }
                rows.add(row);
            }
            for (JsonObject row : rows) {
                JsonObject change = new JsonObject();
                change.addProperty("UpdateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
                change.add("UpdateUserName", user.get("UserName"));
                change.addProperty("BeforeUpdate", date(row));
                change.addProperty("AfterUpdate", day);
                row.getAsJsonArray("Changes").add(change);
                row.addProperty("CheckDate", day);
                row.addProperty("Done", false);
            }
            JsonObject reply = ok();
            reply.addProperty("desp", "年检日期已设置");
            return reply;
        });
    }

    /** The row's inspection date (yyyy-MM-dd), "" when it has none. */
    private static String date(JsonObject row) {
        if (row.has("CheckDate")) {
            return text(row, "CheckDate");
        }
        return row.has("DueInDays") ? LocalDate.now().plusDays(row.get("DueInDays").getAsLong()).toString() : "";
    }

    private static JsonObject item(JsonObject lift) {
        JsonObject item = new JsonObject();
        for (String field : new String[]{"LiftID", "InternalNum", "Address", "RegisterCode"}) {
            item.add(field, lift.get(field));
        }
        item.addProperty("LiftAddress", text(lift, "Address") + text(lift, "InternalNum"));
        return item;
    }

    private InspectionRoutes() {
    }
}

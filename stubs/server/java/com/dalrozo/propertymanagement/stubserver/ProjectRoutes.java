// Part of the back-end stand-in: projects (residential estates) and their lift summaries.
package com.dalrozo.propertymanagement.stubserver;

import static com.dalrozo.propertymanagement.stubserver.StubServer.fail;
import static com.dalrozo.propertymanagement.stubserver.StubServer.ok;
import static com.dalrozo.propertymanagement.stubserver.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ProjectRoutes {
    static void register(Map<String, StubServer.Route> routes) {
        // The chosen project's counters, and the user's projects; an empty YzGuid means the
        // user's own project.
        routes.put("/apiv4/GetYzLiftSummary.ashx", (form, store) -> {
            JsonObject user = store.find("users", "UserId", form.get("UserID"));
            if (user == null) {
                return fail(1, "用户不存在");
            }
            String yzGuid = form.get("YzGuid") == null || form.get("YzGuid").isEmpty() ? text(user, "YzGuid") : form.get("YzGuid");
            JsonObject project = store.find("projects", "YzGuid", yzGuid);
            if (project == null) {
                return fail(2, "项目不存在");
            }
            // a project the user chose stays the user's project (sign-in answers it)
            if (project.getAsJsonArray("Members").contains(user.get("UserId"))) {
                user.addProperty("YzGuid", yzGuid);
            }
            JsonObject reply = summary(store, project);
            JsonArray mine = new JsonArray();
            int all = 0;
            for (JsonElement row : store.table("projects")) {
                if (row.getAsJsonObject().getAsJsonArray("Members").contains(user.get("UserId"))) {
                    mine.add(summary(store, row.getAsJsonObject()));
                    all += store.where("lifts", "YzGuid", text(row.getAsJsonObject(), "YzGuid")).size();
                }
            }
            reply.add("YzList", mine);
            reply.addProperty("AllYzLiftCount", String.valueOf(all));
            reply.addProperty("xx", store.where("notifications", "UserId", text(user, "UserId")).size());
            reply.addProperty("rrgl", MemberRoutes.waiting(store, text(user, "UserId")).size());
            return reply;
        });
        // A project's maintenance contract: the property company and its contacts from the
        // contract row, the maintenance contacts are the project's members.
        routes.put("/apiv4/GetWbxyInfo.ashx", (form, store) -> {
            JsonObject user = store.find("users", "UserId", form.get("UserId"));
            JsonObject project = store.find("projects", "YzGuid", form.get("YzGuid"));
            JsonObject contract = store.find("contracts", "YzGuid", form.get("YzGuid"));
            if (user == null || project == null || contract == null) {
                return fail(1, user == null ? "用户不存在" : "项目没有维保合同");
            }
            JsonObject reply = ok();
            reply.add("YzName", project.get("YzName"));
            reply.add("WyUnitName", contract.get("WyUnitName"));
            List<JsonObject> lifts = store.where("lifts", "YzGuid", text(project, "YzGuid"));
            int mine = 0;
            for (JsonObject lift : lifts) {
                mine += text(user, "UserId").equals(MemberRoutes.worker(store, text(lift, "LiftID"))) ? 1 : 0;
            }
            reply.addProperty("LiftCount", String.valueOf(lifts.size()));
            reply.addProperty("MyLiftCount", String.valueOf(mine));
            JsonArray wy = new JsonArray();
            for (JsonElement name : contract.getAsJsonArray("WyLinkMan")) {
                JsonObject man = new JsonObject();
                man.add("UserName", name);
                wy.add(man);
            }
            reply.add("WyLinkMan", wy);
            JsonArray wb = new JsonArray();
            for (JsonElement id : project.getAsJsonArray("Members")) {
                JsonObject man = new JsonObject();
                man.add("UserName", store.find("users", "UserId", id.getAsString()).get("UserName"));
                wb.add(man);
            }
            reply.add("WbLinkMan", wb);
            return reply;
        });
    }

    /** A project's fields and the counters computed from its lifts. */
    static JsonObject summary(Store store, JsonObject project) {
        List<JsonObject> lifts = store.where("lifts", "YzGuid", text(project, "YzGuid"));
        int today = 0, overdue = 0, repairing = 0, warned = 0, running = 0;
        for (JsonObject lift : lifts) {
            int due = lift.get("WbDue").getAsInt();
            today += due == 0 ? 1 : 0;
            overdue += due < 0 ? 1 : 0;
            repairing += lift.get("Repairing").getAsBoolean() ? 1 : 0;
            warned += lift.get("Warn").getAsBoolean() ? 1 : 0;
            running += "1".equals(text(lift, "State")) ? 1 : 0;
        }
        JsonObject reply = ok();
        reply.add("YzGuid", project.get("YzGuid"));
        reply.add("YzName", project.get("YzName"));
        reply.add("yzAddress", project.get("yzAddress"));
        reply.addProperty("LiftCount", String.valueOf(lifts.size()));
        reply.addProperty("jrbyCount", String.valueOf(today));
        reply.addProperty("cqbyCount", String.valueOf(overdue));
        reply.addProperty("jxzCount", String.valueOf(repairing));
        reply.addProperty("sjyjCount", String.valueOf(warned));
        reply.addProperty("dtbzl", lifts.isEmpty() ? "0%" : String.format(Locale.US, "%.0f%%", 100.0 * running / lifts.size()));
        return reply;
    }

    private ProjectRoutes() {
    }
}

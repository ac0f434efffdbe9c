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

// Part of the back-end stand-in: lift health, warnings and stop rates. Rows keep their dates as a
// day offset from today ("Day") and a clock time, so the seed stays current.
package com.dalrozo.propertymanagement.stubserver;

import static com.dalrozo.propertymanagement.stubserver.StubServer.fail;
import static com.dalrozo.propertymanagement.stubserver.StubServer.ok;
import static com.dalrozo.propertymanagement.stubserver.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class StatusRoutes {
    /** The days the stop-rate screen's "全部" covers (all kept). */
    static final int KEPT_DAYS = 90;

    static void register(Map<String, StubServer.Route> routes) {
        // Each of the user's projects with the number of its lifts that have open S / E warnings.
        routes.put("/apiv4/GetLiftHealthySum.ashx", (form, store) -> {
            JsonObject user = store.find("users", "UserId", form.get("UserId"));
            if (user == null) {
                return fail(1, "用户不存在");
            }
            JsonArray list = new JsonArray();
            for (JsonElement element : store.table("projects")) {
                JsonObject project = element.getAsJsonObject();
                if (!project.getAsJsonArray("Members").contains(user.get("UserId"))) {
                    continue;
                }
                int s = 0, e = 0;
                for (JsonObject lift : store.where("lifts", "YzGuid", text(project, "YzGuid"))) {
                    s += openDays(store, text(lift, "LiftID"), "S") > 0 ? 1 : 0;
                    e += openDays(store, text(lift, "LiftID"), "E") > 0 ? 1 : 0;
                }
                JsonObject item = new JsonObject();
                item.add("YzGuid", project.get("YzGuid"));
                item.add("YzName", project.get("YzName"));
                item.addProperty("PersonName", leaders(store, project));
                item.addProperty("SCount", s);
                item.addProperty("ECount", e);
                list.add(item);
            }
            JsonObject reply = ok();
            reply.add("list", list);
            return reply;
        });
        // The project's lifts that have open S or E warnings, with how many days the oldest lasts.
        routes.put("/apiv4/GetLiftHealthyList.ashx", (form, store) -> {
            if (store.find("users", "UserId", form.get("UserId")) == null) {
                return fail(1, "用户不存在");
            }
            JsonObject project = store.find("projects", "YzGuid", form.get("YzGuid"));
            if (project == null) {
                return fail(2, "项目不存在");
            }
            JsonArray list = new JsonArray();
            for (JsonObject lift : store.where("lifts", "YzGuid", text(project, "YzGuid"))) {
                int s = openDays(store, text(lift, "LiftID"), "S");
                int e = openDays(store, text(lift, "LiftID"), "E");
                if (s + e > 0) {
                    JsonObject item = new JsonObject();
                    item.add("YzGuid", project.get("YzGuid"));
                    item.add("YzName", project.get("YzName"));
                    item.addProperty("Address", text(lift, "Address") + text(lift, "InternalNum"));
                    item.add("LiftID", lift.get("LiftID"));
                    item.addProperty("SCount", s);
                    item.addProperty("ECount", e);
                    list.add(item);
                }
            }
            JsonObject reply = ok();
            reply.add("list", list);
            return reply;
        });
        // A lift's open S and E warnings.
        routes.put("/apiv4/GetLiftHealthyWarnList.ashx", (form, store) -> {
            JsonObject lift = store.find("lifts", "LiftID", form.get("LiftID"));
            if (store.find("users", "UserId", form.get("UserId")) == null || lift == null) {
                return fail(2, "电梯不存在");
            }
            JsonArray list = new JsonArray();
            for (JsonObject row : newestFirst(store.where("warnings", "LiftID", text(lift, "LiftID")))) {
                if (open(row) && ("S".equals(text(row, "GzRank")) || "E".equals(text(row, "GzRank")))) {
                    JsonObject item = new JsonObject();
                    item.add("GzCode", row.get("GzCode"));
                    item.add("GzType", row.get("GzType"));
                    item.addProperty("BeginDate", date(row).toString());
                    item.addProperty("KeepDays", String.valueOf(1 - row.get("Day").getAsInt()));
                    item.add("GzRank", row.get("GzRank"));
                    item.add("GzWay", row.get("GzWay"));
                    item.add("GzMeaning", row.get("GzMean"));
                    list.add(item);
                }
            }
            JsonObject reply = ok();
            reply.addProperty("Address", text(lift, "Address") + text(lift, "InternalNum"));
            reply.addProperty("WatchDevice", text(lift, "WatchDevice"));
            reply.add("list", list);
            return reply;
        });
        // One warning with its lift.
        routes.put("/apiv4/GetLiftGzWarnDetail.ashx", (form, store) -> {
            JsonObject row = store.find("warnings", "GzGuid", form.get("GuidId"));
            if (store.find("users", "UserId", form.get("UserID")) == null || row == null) {
                return fail(2, "预警不存在");
            }
            JsonObject lift = store.find("lifts", "LiftID", text(row, "LiftID"));
            JsonObject reply = ok();
            reply.addProperty("Address", text(lift, "Address") + text(lift, "InternalNum"));
            reply.add("RegisterCode", lift.get("RegisterCode"));
            reply.addProperty("WatchDevice", text(lift, "WatchDevice"));
            reply.add("GzCode", row.get("GzCode"));
            reply.add("GzMean", row.get("GzMean"));
            reply.add("GzWay", row.get("GzWay"));
            reply.add("GzType", row.get("GzType"));
            reply.add("GzSuggest", row.get("GzSuggest"));
            return reply;
        });
        // All warnings of a lift, newest first, a page at a time.
        routes.put("/apiv4/GetLiftGzyjList.ashx", (form, store) -> {
            JsonObject lift = store.find("lifts", "LiftID", form.get("LiftID"));
            if (store.find("users", "UserId", form.get("UserId")) == null || lift == null) {
                return fail(2, "电梯不存在");
            }
            int page = Integer.parseInt(form.getOrDefault("PageNum", "1"));
            int size = Integer.parseInt(form.getOrDefault("PageSize", "15"));
            List<JsonObject> rows = newestFirst(store.where("warnings", "LiftID", text(lift, "LiftID")));
            JsonObject project = store.find("projects", "YzGuid", text(lift, "YzGuid"));
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
                JsonObject row = rows.get(i);
                JsonObject item = new JsonObject();
                item.addProperty("rowId", String.valueOf(i + 1));
                item.add("GzGuid", row.get("GzGuid"));
                item.add("GzRemark", row.get("GzMean"));
                item.add("GzRank", row.get("GzRank"));
                item.addProperty("GzTime", time(row));
                item.add("Suggest", row.get("GzSuggest"));
                item.add("YzName", project.get("YzName"));
                item.add("InternalNum", lift.get("InternalNum"));
                item.add("LiftID", lift.get("LiftID"));
                item.add("RegisterCode", lift.get("RegisterCode"));
                item.addProperty("WatchDevice", text(lift, "WatchDevice"));
                item.add("Address", lift.get("Address"));
                item.add("GzCode", row.get("GzCode"));
                item.add("GzType", row.get("GzType"));
                item.add("GzWay", row.get("GzWay"));
                list.add(item);
            }
            JsonObject reply = ok();
            reply.addProperty("HasMore", page * size < rows.size());
            reply.add("YjHistoryList", list);
            return reply;
        });
        // A lift's health: its score and four sections computed from its rows.
        routes.put("/apiv4/GetLiftHealthyDetail.ashx", (form, store) -> {
            JsonObject lift = store.find("lifts", "LiftID", form.get("LiftID"));
            if (store.find("users", "UserId", form.get("UserID")) == null || lift == null) {
                return fail(2, "电梯不存在");
            }
            JsonObject health = health(store, lift);
            String id = text(lift, "LiftID");
            int recent = 0;
            for (JsonObject row : store.where("warnings", "LiftID", id)) {
                recent += row.get("Day").getAsInt() > -30 ? 1 : 0;
            }
            int due = lift.get("WbDue").getAsInt();
            boolean online = "1".equals(text(lift, "IsOnline"));
            int s = openCount(store, id, "S"), e = openCount(store, id, "E");
            JsonObject reply = ok();
            reply.add("Score", health.get("HealthyScore"));
            reply.add("YzName", store.find("projects", "YzGuid", text(lift, "YzGuid")).get("YzName"));
            reply.add("Address", lift.get("Address"));
            reply.add("InternalNum", lift.get("InternalNum"));
            reply.add("LiftType", lift.get("LiftType"));
            reply.add("LiftID", lift.get("LiftID"));
            reply.add("RegisterCode", lift.get("RegisterCode"));
            reply.addProperty("HasWatchDevice", !text(lift, "WatchDevice").isEmpty());
            reply.add("WatchDevice", lift.get("WatchDevice"));
            reply.addProperty("HasBaMac", !text(lift, "BaMac").isEmpty());
            reply.add("BaMac", lift.get("BaMac"));
            JsonArray aq = new JsonArray();
            aq.add(detail("运行状态", "1".equals(text(lift, "State")) ? "正常运行" : "停梯", "1".equals(text(lift, "State"))));
            aq.add(detail("近30天故障次数", recent == 0 ? "无" : recent + "次", recent == 0));
            JsonArray wb = new JsonArray();
            wb.add(detail("保养状态", due < 0 ? "超期" + -due + "天" : "正常", due >= 0));
            JsonArray watch = new JsonArray();
            watch.add(detail("运行状态", online ? "在线" : "离线", online));
            JsonArray ba = new JsonArray();
            ba.add(detail("S级故障码", s == 0 ? "无" : s + "条", s == 0));
            ba.add(detail("E级故障码", e == 0 ? "无" : e + "条", e == 0));
            reply.add("AqList", aq);
            reply.add("WbList", wb);
            reply.add("WatchList", watch);
            reply.add("BaList", ba);
            reply.addProperty("AqRemark", remark(aq));
            reply.addProperty("WbRemark", remark(wb));
            reply.addProperty("WatchRemark", remark(watch));
            reply.addProperty("BaRemark", remark(ba));
            return reply;
        });
        // The chosen project's lifts with open S warnings (type 2) or under an open check (type 1).
        routes.put("/apiv4/GetLiftWarnList.ashx", (form, store) -> {
            JsonObject project = store.find("projects", "YzGuid", form.get("YzGuid"));
            if (store.find("users", "UserId", form.get("UserId")) == null || project == null) {
                return fail(2, "项目不存在");
            }
            if (!"1".equals(form.get("type")) && !"2".equals(form.get("type"))) {
                return fail(3, "类型错误");
            }
            JsonArray list = new JsonArray();
            for (JsonObject lift : store.where("lifts", "YzGuid", text(project, "YzGuid"))) {
                int count = 0;
                if ("2".equals(form.get("type"))) {
                    count = openCount(store, text(lift, "LiftID"), "S");
                } else {
                    for (JsonObject check : store.where("liftChecks", "LiftID", text(lift, "LiftID"))) {
                        count += check.get("Done").getAsBoolean() ? 0 : 1;
                    }
                }
                if (count > 0) {
                    JsonObject item = new JsonObject();
                    item.add("liftID", lift.get("LiftID"));
                    item.add("yzName", project.get("YzName"));
                    item.add("address", lift.get("Address"));
                    item.add("internalNum", lift.get("InternalNum"));
                    item.add("liftType", lift.get("LiftType"));
                    item.addProperty("warnTimes", String.valueOf(count));
                    item.add("WbSign", lift.get("WbSign"));
                    item.add("WbRemark", lift.get("WbRemark"));
                    list.add(item);
                }
            }
            JsonObject reply = ok();
            reply.add("list", list);
            return reply;
        });
        // A lift's S warnings, all states, newest first; count is the open ones.
        routes.put("/apiv4/GetLiftWarnList_Sjyj.ashx", (form, store) -> {
            JsonObject lift = store.find("lifts", "LiftID", form.get("LiftID"));
            if (store.find("users", "UserId", form.get("UserId")) == null || lift == null) {
                return fail(2, "电梯不存在");
            }
            return sjyj(store, lift, newestFirst(store.where("warnings", "LiftID", text(lift, "LiftID"))));
        });
        // The S warnings of a maintenance's lift from its day up to the lift's next maintenance.
        routes.put("/apiv4/GetLiftWarnList_AfterWb.ashx", (form, store) -> {
            JsonObject wb = store.find("wbRecords", "WbGuid", form.get("WbGuid"));
            if (store.find("users", "UserId", form.get("UserID")) == null || wb == null || !wb.get("Done").getAsBoolean()) {
                return fail(2, "保养记录不存在");
            }
            int from = wb.get("DoneDay").getAsInt(), to = 1;
            for (JsonObject other : store.where("wbRecords", "LiftID", text(wb, "LiftID"))) {
                int day = other.get("Done").getAsBoolean() ? other.get("DoneDay").getAsInt() : 1;
                to = day > from && day < to ? day : to;
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : store.where("warnings", "LiftID", text(wb, "LiftID"))) {
                int day = row.get("Day").getAsInt();
                if (day >= from && day < to) {
                    rows.add(row);
                }
            }
            return sjyj(store, store.find("lifts", "LiftID", text(wb, "LiftID")), newestFirst(rows));
        });
        // A lift's checks (overhauls in progress) still open.
        routes.put("/apiv4/GetLiftWarnList_Jx.ashx", (form, store) -> {
            JsonObject lift = store.find("lifts", "LiftID", form.get("LiftID"));
            if (store.find("users", "UserId", form.get("UserId")) == null || lift == null) {
                return fail(2, "电梯不存在");
            }
            JsonArray list = new JsonArray();
            for (JsonObject check : store.where("liftChecks", "LiftID", text(lift, "LiftID"))) {
                if (!check.get("Done").getAsBoolean()) {
                    JsonObject item = new JsonObject();
                    item.add("internalNum", lift.get("InternalNum"));
                    item.addProperty("beginTime", date(check) + " " + text(check, "Clock"));
                    item.add("address", lift.get("Address"));
                    item.add("gzType", check.get("GzType"));
                    item.add("liftType", lift.get("LiftType"));
                    list.add(item);
                }
            }
            JsonObject reply = ok();
            reply.add("list", list);
            return reply;
        });
        // The periods the stop-rate screen offers: days back from today, 0 = all kept (90 days).
        routes.put("/apiv4/GetLiftBaWarnTimeSpan.ashx", (form, store) -> {
            if (store.find("users", "UserId", form.get("UserId")) == null) {
                return fail(1, "用户不存在");
            }
            JsonArray list = new JsonArray();
            String[][] spans = {{"全部", "0"}, {"近7天", "7"}, {"近30天", "30"}};
            for (String[] span : spans) {
                JsonObject item = new JsonObject();
                item.addProperty("item", span[0]);
                item.addProperty("value", span[1]);
                list.add(item);
            }
            JsonObject reply = ok();
            reply.add("list", list);
            return reply;
        });
        // Per lift of the project within the period: warnings and their share, stop days and
        // rate, maintenances done; the project's share of warned lifts and its stop rate.
        routes.put("/apiv4/GetLiftBaWarnSumList.ashx", (form, store) -> {
            JsonObject project = store.find("projects", "YzGuid", form.get("YzGuid"));
            if (store.find("users", "UserId", form.get("UserId")) == null || project == null) {
                return fail(2, "项目不存在");
            }
            int days;
            try {
                days = "0".equals(form.get("Type")) ? KEPT_DAYS : Integer.parseInt(form.get("Type"));
            } catch (NumberFormatException e) {
                return fail(3, "统计时段错误");
            }
            List<JsonObject> lifts = store.where("lifts", "YzGuid", text(project, "YzGuid"));
            int[] warns = new int[lifts.size()];
            int[] hours = new int[lifts.size()];
            int allWarns = 0, warned = 0, allHours = 0;
            for (int i = 0; i < lifts.size(); i++) {
                for (JsonObject row : store.where("warnings", "LiftID", text(lifts.get(i), "LiftID"))) {
                    warns[i] += row.get("Day").getAsInt() > -days ? 1 : 0;
                }
                hours[i] = stopHours(store, text(lifts.get(i), "LiftID"), days);
                allWarns += warns[i];
                warned += warns[i] > 0 ? 1 : 0;
                allHours += hours[i];
            }
            JsonArray list = new JsonArray();
            for (int i = 0; i < lifts.size(); i++) {
                JsonObject lift = lifts.get(i);
                int wbTimes = 0;
                for (JsonObject wb : store.where("wbRecords", "LiftID", text(lift, "LiftID"))) {
                    wbTimes += wb.get("Done").getAsBoolean() && wb.get("DoneDay").getAsInt() > -days ? 1 : 0;
                }
                JsonObject item = new JsonObject();
                item.add("liftID", lift.get("LiftID"));
                item.add("address", lift.get("Address"));
                item.add("internalNum", lift.get("InternalNum"));
                item.add("liftType", lift.get("LiftType"));
                item.addProperty("stopDays", String.format(Locale.US, "%.2f", hours[i] / 24.0));
                item.addProperty("stopPercent", percent(hours[i], days * 24));
                item.addProperty("wbTimes", wbTimes);
                item.addProperty("warnTimes", String.valueOf(warns[i]));
                item.addProperty("warnPercent", percent(warns[i], allWarns));
                list.add(item);
            }
            JsonObject reply = ok();
            reply.addProperty("allWarnTimes", String.valueOf(allWarns));
            reply.addProperty("allWarnPercent", percent(warned, lifts.size()));
            reply.addProperty("allStopDays", String.format(Locale.US, "%.2f", allHours / 24.0));
            reply.addProperty("allStopPercent", percent(allHours, lifts.size() * days * 24));
            reply.add("list", list);
            return reply;
        });
    }

    /** The S-warning list reply of a lift from the given warnings. */
    private static JsonObject sjyj(Store store, JsonObject lift, List<JsonObject> rows) {
        JsonObject project = store.find("projects", "YzGuid", text(lift, "YzGuid"));
        JsonArray list = new JsonArray();
        int open = 0;
        for (JsonObject row : rows) {
            if (!"S".equals(text(row, "GzRank"))) {
                continue;
            }
            int times = 0;
            for (JsonObject same : store.where("warnings", "LiftID", text(lift, "LiftID"))) {
                times += text(same, "GzCode").equals(text(row, "GzCode")) && same.get("Day").getAsInt() > -30 ? 1 : 0;
            }
            open += open(row) ? 1 : 0;
            JsonObject item = new JsonObject();
            item.add("gzGuid", row.get("GzGuid"));
            item.add("yzName", project.get("YzName"));
            item.add("address", lift.get("Address"));
            item.add("internalNum", lift.get("InternalNum"));
            item.add("gzCode", row.get("GzCode"));
            item.add("gzType", row.get("GzType"));
            item.addProperty("gzTime", time(row));
            item.add("keepMinutes", row.get("KeepMinutes"));
            item.add("gzRank", row.get("GzRank"));
            item.addProperty("happenTimes", times);
            item.add("gzRemark", row.get("GzMean"));
            item.add("hasDone", row.get("HasDone"));
            item.add("gzResource", row.get("GzResource"));
            item.add("DoneRemark", row.get("DoneUser"));
            item.add("doneRemark", row.get("DoneRemark"));
            list.add(item);
        }
        JsonObject reply = ok();
        reply.addProperty("count", String.valueOf(open));
        reply.add("list", list);
        return reply;
    }

    /** A lift's stop hours within the last days. */
    static int stopHours(Store store, String liftId, int days) {
        int hours = 0;
        for (JsonObject row : store.where("liftStops", "LiftID", liftId)) {
            hours += row.get("Day").getAsInt() > -days ? row.get("Hours").getAsInt() : 0;
        }
        return hours;
    }

    private static boolean open(JsonObject warning) {
        return warning.get("HasDone").getAsInt() == 0;
    }

    /** Open warnings of a rank on a lift. */
    private static int openCount(Store store, String liftId, String rank) {
        int count = 0;
        for (JsonObject row : store.where("warnings", "LiftID", liftId)) {
            count += open(row) && rank.equals(text(row, "GzRank")) ? 1 : 0;
        }
        return count;
    }

    /** Days the oldest open warning of a rank on a lift has lasted (its first day counts), 0 if none. */
    private static int openDays(Store store, String liftId, String rank) {
        int days = 0;
        for (JsonObject row : store.where("warnings", "LiftID", liftId)) {
            if (open(row) && rank.equals(text(row, "GzRank"))) {
                days = Math.max(days, 1 - row.get("Day").getAsInt());
            }
        }
        return days;
    }

    private static LocalDate date(JsonObject row) {
        return LocalDate.now().plusDays(row.get("Day").getAsInt());
    }

    private static String time(JsonObject row) {
        return date(row) + " " + text(row, "Clock");
    }

    private static List<JsonObject> newestFirst(List<JsonObject> rows) {
        rows.sort((a, b) -> time(b).compareTo(time(a)));
        return rows;
    }

    private static JsonObject health(Store store, JsonObject lift) {
        return store.find("liftHealth", "LiftID", text(lift, "LiftID"));
    }

    /** The project's leaders' names, joined with "、". */
    private static String leaders(Store store, JsonObject project) {
        StringBuilder names = new StringBuilder();
        for (JsonElement id : project.getAsJsonArray("Members")) {
            JsonObject user = store.find("users", "UserId", id.getAsString());
            if (user != null && user.get("RoleType").getAsInt() == 2) {
                names.append(names.length() == 0 ? "" : "、").append(text(user, "UserName"));
            }
        }
        return names.toString();
    }

    private static JsonObject detail(String text, String value, boolean ok) {
        JsonObject item = new JsonObject();
        item.addProperty("ItemText", text);
        item.addProperty("ItemValue", value);
        item.addProperty("IsOk", ok);
        return item;
    }

    /** "正常", or how many items of a section are not OK. */
    private static String remark(JsonArray items) {
        int bad = 0;
        for (JsonElement item : items) {
            bad += item.getAsJsonObject().get("IsOk").getAsBoolean() ? 0 : 1;
        }
        return bad == 0 ? "正常" : bad + "项异常";
    }

    static String percent(int part, int whole) {
        return whole == 0 ? "0%" : String.format(Locale.US, "%.1f%%", 100.0 * part / whole);
    }

    private StatusRoutes() {
    }
}

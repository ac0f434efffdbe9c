// Part of the back-end stand-in: maintenance plans, records, ratings and reminders. One table
// "wbRecords" holds plans and records (a plan becomes a record when it is done); its days are
// seeded relative to today ("PlanDay", "DoneDay": days from today; times as "day HH:mm").
package com.dalrozo.propertymanagement.stubserver;

import static com.dalrozo.propertymanagement.stubserver.StubServer.fail;
import static com.dalrozo.propertymanagement.stubserver.StubServer.ok;
import static com.dalrozo.propertymanagement.stubserver.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MaintenanceRoutes {
    static final String[] KINDS = {"半月保", "季保", "半年保", "年保"};
    static final String[] RESULTS = {"正常", "已调整", "异常", "无此项"};
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    static void register(Map<String, StubServer.Route> routes) {
        // The plan of one day: lifts planned that day, overdue by that day, done that day.
        routes.put("/apiv4/GetWbPlanByDay.ashx", (form, store) -> {
            JsonObject project = project(store, form);
            LocalDate day = parse(form.get("Date"));
            if (project == null || day == null) {
                return fail(1, project == null ? "项目不存在" : "日期有误");
            }
            LocalDate today = LocalDate.now();
            JsonArray plan = new JsonArray(), overdue = new JsonArray(), finish = new JsonArray();
            for (JsonObject row : records(store, text(project, "YzGuid"))) {
                LocalDate planned = day(row, "PlanDay");
                if (done(row)) {
                    if (day(row, "DoneDay").equals(day)) {
                        finish.add(liftInfo(store, row));
                    }
                } else if (planned.isBefore(today)) {
                    if (day.equals(today) || planned.equals(day)) {
                        overdue.add(liftInfo(store, row));
                    }
                } else if (planned.equals(day)) {
                    plan.add(liftInfo(store, row));
                }
            }
            JsonObject reply = projectReply(store, project);
            reply.add("PlanList", plan);
            reply.add("OverdueList", overdue);
            reply.add("FinishList", finish);
            return reply;
        });
        // Today's work of a project: today's plans (done or not) and the overdue ones.
        routes.put("/apiv4/GetTodayWbRecord.ashx", (form, store) -> {
            JsonObject project = project(store, form);
            if (project == null) {
                return fail(1, "项目不存在");
            }
            LocalDate today = LocalDate.now();
            JsonArray plan = new JsonArray(), overdue = new JsonArray();
            for (JsonObject row : records(store, text(project, "YzGuid"))) {
                LocalDate planned = day(row, "PlanDay");
                if (planned.equals(today) || done(row) && day(row, "DoneDay").equals(today)) {
                    plan.add(liftInfo(store, row));
                } else if (!done(row) && planned.isBefore(today)) {
                    overdue.add(liftInfo(store, row));
                }
            }
            JsonObject reply = projectReply(store, project);
            reply.add("PlanList", plan);
            reply.add("OverdueList", overdue);
            reply.add("FinishList", new JsonArray());
            return reply;
        });
        // A month of a project: per day the planned, done and overdue counts.
        routes.put("/apiv4/GetMonthWbPlan.ashx", (form, store) -> {
            JsonObject project = project(store, form);
            YearMonth month;
            try {
                month = YearMonth.of(Integer.parseInt(form.get("Year")), Integer.parseInt(form.get("Month")));
            } catch (RuntimeException e) {
                return fail(1, "年月有误");
            }
            if (project == null) {
                return fail(1, "项目不存在");
            }
            int[][] counts = new int[month.lengthOfMonth() + 1][3];
            for (JsonObject row : records(store, text(project, "YzGuid"))) {
                LocalDate planned = day(row, "PlanDay");
                if (YearMonth.from(planned).equals(month)) {
                    counts[planned.getDayOfMonth()][0]++;
                    counts[planned.getDayOfMonth()][2] += !done(row) && planned.isBefore(LocalDate.now()) ? 1 : 0;
                }
                if (done(row) && YearMonth.from(day(row, "DoneDay")).equals(month)) {
                    counts[day(row, "DoneDay").getDayOfMonth()][1]++;
                }
            }
            JsonArray days = new JsonArray();
            for (int d = 1; d <= month.lengthOfMonth(); d++) {
                JsonObject item = new JsonObject();
                item.addProperty("Day", d);
                item.addProperty("PlanCount", counts[d][0]);
                item.addProperty("FinishCount", counts[d][1]);
                item.addProperty("OverdueCount", counts[d][2]);
                days.add(item);
            }
            JsonObject reply = ok();
            reply.add("YzGuid", project.get("YzGuid"));
            reply.add("YzName", project.get("YzName"));
            reply.addProperty("LiftCount", String.valueOf(store.where("lifts", "YzGuid", text(project, "YzGuid")).size()));
            reply.addProperty("Year", String.valueOf(month.getYear()));
            reply.addProperty("Month", String.valueOf(month.getMonthValue()));
            reply.add("DayPlanList", days);
            return reply;
        });
        // A project's records grouped by the day they were done, newest first, paged by days.
        routes.put("/apiv4/GetHistoryWbRecord.ashx", (form, store) -> {
            JsonObject project = project(store, form);
            if (project == null) {
                return fail(1, "项目不存在");
            }
            Map<LocalDate, JsonArray> byDay = new LinkedHashMap<>();
            int records = 0;
            for (JsonObject row : doneNewestFirst(records(store, text(project, "YzGuid")))) {
                JsonObject lift = store.find("lifts", "LiftID", text(row, "LiftID"));
                JsonObject item = new JsonObject();
                for (String field : new String[]{"LiftID", "InternalNum", "Address", "RegisterCode"}) {
                    item.add(field, lift.get(field));
                }
                item.addProperty("LiftType", "曳引梯");
                item.add("WbGuid", row.get("WbGuid"));
                item.addProperty("WbUsingTime", text(row, "UsingTime"));
                item.addProperty("OverdueDays", String.valueOf(Math.max(0, ChronoUnit.DAYS.between(day(row, "PlanDay"), day(row, "DoneDay")))));
                item.addProperty("PjRemark", rated(row) ? "已评价" : "待评价");
                byDay.computeIfAbsent(day(row, "DoneDay"), d -> new JsonArray()).add(item);
                records++;
            }
            int[] page = page(form);
            if (page == null) {
                return fail(1, "分页参数有误");
            }
            List<LocalDate> days = new ArrayList<>(byDay.keySet());
            JsonArray list = new JsonArray();
            for (int i = (page[0] - 1) * page[1]; i < Math.min(days.size(), page[0] * page[1]); i++) {
                JsonObject item = new JsonObject();
                item.addProperty("WbData", days.get(i).format(DAY));
                item.addProperty("WbLiftCount", String.valueOf(byDay.get(days.get(i)).size()));
                item.add("WbRecordList", byDay.get(days.get(i)));
                list.add(item);
            }
            JsonObject reply = ok();
            reply.addProperty("RecordByLiftCount", String.valueOf(records));
            reply.addProperty("RecordByDayCount", String.valueOf(days.size()));
            reply.add("WbHistoryList", list);
            reply.add("YzGuid", project.get("YzGuid"));
            reply.add("YzName", project.get("YzName"));
            reply.addProperty("LiftCount", String.valueOf(store.where("lifts", "YzGuid", text(project, "YzGuid")).size()));
            reply.addProperty("HasMore", page[0] * page[1] < days.size());
            return reply;
        });
        // One lift's records, newest first, paged.
        routes.put("/apiv4/GetHistoryWbData.ashx", (form, store) -> {
            JsonObject lift = store.find("lifts", "LiftID", form.get("LiftID"));
            int[] page = page(form);
            if (user(store, form.get("UserId")) == null || lift == null || page == null) {
                return fail(1, lift == null ? "电梯不存在" : "参数有误");
            }
            List<JsonObject> done = doneNewestFirst(store.where("wbRecords", "LiftID", text(lift, "LiftID")));
            JsonArray list = new JsonArray();
            for (int i = (page[0] - 1) * page[1]; i < Math.min(done.size(), page[0] * page[1]); i++) {
                JsonObject row = done.get(i);
                JsonObject item = new JsonObject();
                item.add("Address", lift.get("Address"));
                item.add("InternalNum", lift.get("InternalNum"));
                item.add("WbGuid", row.get("WbGuid"));
                item.add("wbPicList", picUrls(row));
                item.add("YzGuid", lift.get("YzGuid"));
                item.add("YzName", store.find("projects", "YzGuid", text(lift, "YzGuid")).get("YzName"));
                item.addProperty("WbTime", time(row, "DoneDay", text(row, "StartTime")));
                item.addProperty("WbType", KINDS[row.get("WbKind").getAsInt()]);
                item.add("WbUnitName", user(store, firstUser(row)).get("UnitName"));
                item.addProperty("WbPersonName", names(store, row));
                item.addProperty("NormalItemCount", counts(row)[0]);
                item.addProperty("AbNormalItemCount", counts(row)[1]);
                item.addProperty("rowId", String.valueOf(i + 1));
                list.add(item);
            }
            JsonObject reply = ok();
            reply.add("WbHistoryList", list);
            reply.addProperty("HasMore", page[0] * page[1] < done.size());
            return reply;
        });
        // One record in full, with its rating.
        routes.put("/apiv4/GetWbDetail.ashx", (form, store) -> {
            JsonObject row = record(store, form.get("WbGuid"));
            if (user(store, form.get("UserID")) == null || row == null) {
                return fail(1, "保养记录不存在");
            }
            JsonObject lift = store.find("lifts", "LiftID", text(row, "LiftID"));
            JsonObject reply = ok();
            for (String field : new String[]{"LiftID", "Address", "RegisterCode", "InternalNum"}) {
                reply.add(field, lift.get(field));
            }
            reply.add("YzName", store.find("projects", "YzGuid", text(lift, "YzGuid")).get("YzName"));
            reply.add("WbGuid", row.get("WbGuid"));
            int[] counts = counts(row);
            reply.addProperty("NormalItemCount", counts[0]);
            reply.addProperty("AbNormalItemCount", counts[1]);
            reply.addProperty("WbType", KINDS[row.get("WbKind").getAsInt()]);
            reply.add("QrStatus", row.get("QrStatus"));
            String start = time(row, "DoneDay", text(row, "StartTime"));
            reply.addProperty("WbStartTime", start);
            reply.addProperty("WbEndTime", LocalDateTime.parse(start.replace(' ', 'T')).plusMinutes(row.get("UsingTime").getAsInt()).toString().replace('T', ' '));
            reply.addProperty("WbUsingTime", row.get("UsingTime").getAsInt() + "分钟");
            reply.addProperty("WbPersonName", names(store, row));
            reply.add("WbUnitName", user(store, firstUser(row)).get("UnitName"));
            reply.add("WbRemark", row.get("Remark"));
            JsonArray points = new JsonArray(), pics = new JsonArray();
            for (JsonElement point : row.has("KeyPoints") ? row.getAsJsonArray("KeyPoints") : new JsonArray()) {
                JsonObject item = new JsonObject();
                item.add("KeyPointName", point.getAsJsonObject().get("KeyPointName"));
                item.add("UploadTime", point.getAsJsonObject().get("ScanTime"));
                item.add("Longitude", point.getAsJsonObject().get("Longitude"));
                item.add("Latitude", point.getAsJsonObject().get("Latitude"));
                points.add(item);
            }
            for (JsonElement item : points.size() > 0 ? new JsonArray() : row.getAsJsonArray("Items")) {
                String part = text(item.getAsJsonObject(), "LiftPart");
                boolean seen = false;
                for (JsonElement p : points) {
                    seen |= text(p.getAsJsonObject(), "KeyPointName").equals(part);
                }
                if (!seen) {
                    JsonObject point = new JsonObject();
                    point.addProperty("KeyPointName", part);
                    point.addProperty("UploadTime", start);
                    point.addProperty("Longitude", text(row, "Longitude"));
                    point.addProperty("Latitude", text(row, "Latitude"));
                    points.add(point);
                }
            }
            for (JsonElement url : picUrls(row)) {
                JsonObject pic = new JsonObject();
                pic.add("PicURL", url);
                pic.addProperty("PicGuidID", url.getAsString().substring(url.getAsString().lastIndexOf('/') + 1));
                pics.add(pic);
            }
            reply.add("KeyPointList", points);
            reply.add("WbPicList", pics);
            reply.add("QmImgList", new JsonArray());
            JsonObject attendance = new JsonObject();
            attendance.addProperty("WorkTime", row.get("UsingTime").getAsInt() + "/60");
            attendance.addProperty("JdWorkTime", row.get("UsingTime").getAsInt() + "分钟");
            attendance.addProperty("ItemCount", counts[0] + counts[1] + "/" + (counts[0] + counts[1]));
            attendance.addProperty("PicCount", pics.size() + "/" + Math.max(1, points.size()));
            attendance.addProperty("SafeScore", "30");
            attendance.addProperty("SafeRemark", "");
            attendance.addProperty("Score", counts[0] + counts[1] == 0 ? 0 : 100 * counts[0] / (counts[0] + counts[1]));
            reply.add("WbAttendance", attendance);
            boolean rated = rated(row);
            reply.addProperty("HasDone", rated);
            reply.add("PjScore1", row.get("PjScore1"));
            reply.add("PjScore2", row.get("PjScore2"));
            reply.add("PjRemark", row.get("PjRemark"));
            reply.add("WYQMURL", row.get("WYQMURL"));
            reply.addProperty("PjUserName", rated ? text(user(store, text(row, "PjUserID")), "UserName") : "");
            reply.addProperty("PjTime", rated ? when(text(row, "PjTime")) : "");
            return reply;
        });
        // The items checked in one record.
        routes.put("/apiv4/GetWbItemDetail.ashx", (form, store) -> {
            JsonObject row = record(store, form.get("WbGuid"));
            if (user(store, form.get("UserID")) == null || row == null) {
                return fail(1, "保养记录不存在");
            }
            JsonObject lift = store.find("lifts", "LiftID", text(row, "LiftID"));
            JsonArray items = new JsonArray();
            for (JsonElement element : row.getAsJsonArray("Items")) {
                JsonObject checked = element.getAsJsonObject(), item = new JsonObject();
                item.add("MXName", checked.get("MXName"));
                item.add("MXYaoQiu", checked.get("MXYaoQiu"));
                item.addProperty("MXResult", RESULTS[checked.get("MXResult").getAsInt()]);
                item.add("MXRemark", checked.get("MXRemark"));
                items.add(item);
            }
            int[] counts = counts(row);
            JsonObject reply = ok();
            reply.add("InternalNum", lift.get("InternalNum"));
            reply.add("Address", lift.get("Address"));
            reply.add("YzName", store.find("projects", "YzGuid", text(lift, "YzGuid")).get("YzName"));
            reply.addProperty("NormalItemCount", String.valueOf(counts[0]));
            reply.addProperty("AbNormalItemCount", String.valueOf(counts[1]));
            reply.add("WbItemList", items);
            return reply;
        });
        // A lift's maintenance state: days overdue, last record and its staff, next plan.
        routes.put("/apiv4/GetLiftWbOverdueByID.ashx", (form, store) -> {
            JsonObject lift = store.find("lifts", "LiftID", form.get("LiftID"));
            if (user(store, form.get("UserID")) == null || lift == null) {
                return fail(1, "电梯不存在");
            }
            List<JsonObject> done = doneNewestFirst(store.where("wbRecords", "LiftID", text(lift, "LiftID")));
            JsonObject next = nextPlan(store, text(lift, "LiftID"));
            JsonObject reply = ok();
            reply.add("Address", lift.get("Address"));
            reply.add("RegisterCode", lift.get("RegisterCode"));
            long overdue = next == null ? 0 : ChronoUnit.DAYS.between(day(next, "PlanDay"), LocalDate.now());
            reply.addProperty("OverdueDays", String.valueOf(Math.max(0, overdue)));
            reply.addProperty("NextWbDate", next == null ? "" : day(next, "PlanDay").format(DAY));
            JsonArray persons = new JsonArray();
            if (!done.isEmpty()) {
                JsonObject last = done.get(0);
                reply.add("WbGuid", last.get("WbGuid"));
                reply.addProperty("LastWbTime", time(last, "DoneDay", text(last, "StartTime")));
                reply.add("LastWbUnitName", user(store, firstUser(last)).get("UnitName"));
                for (JsonElement id : last.getAsJsonArray("WbUserID")) {
                    JsonObject person = user(store, id.getAsString()), item = new JsonObject();
                    item.add("Name", person.get("UserName"));
                    item.add("Tel", person.get("Telephone"));
                    item.add("UserName", person.get("UserName"));
                    persons.add(item);
                }
            }
            reply.add("WbPerson", persons);
            return reply;
        });
        // The property manager's rating of a maintenance record (wbwx "0") or of a repair or
        // overhaul (the repair area's "repairs" rows, by GzGuid; rated when PjUserName is set).
        routes.put("/apiv4/WYPJ.ashx", (form, store) -> {
            JsonObject user = user(store, form.get("UserID"));
            boolean repair = !"0".equals(form.get("wbwx"));
            JsonObject row = repair ? store.find("repairs", "GzGuid", form.get("GuidID")) : record(store, form.get("GuidID"));
            if (user == null || row == null) {
                return fail(1, "记录不存在");
            }
            int score1, score2;
            try {
                score1 = Integer.parseInt(form.get("Score1"));
                score2 = Integer.parseInt(form.get("Score2"));
            } catch (RuntimeException e) {
                return fail(2, "评分有误");
            }
            if (!text(row, repair ? "PjUserName" : "PjUserID").isEmpty()) {
                return fail(3, "该记录已评价");
            }
            if (form.get("qmUrl") == null || form.get("qmUrl").isEmpty()) {
                return fail(4, "请先签名");
            }
            String remark = form.get("Remark") == null ? "" : form.get("Remark");
            if (repair) {
                row.add("PjUserName", user.get("UserName"));
                row.addProperty("PjTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
                row.addProperty("Score1", score1);
                row.addProperty("Score2", score2);
            } else {
                row.add("PjUserID", user.get("UserId"));
                row.addProperty("PjTime", "0 " + LocalDateTime.now().toLocalTime().toString().substring(0, 5));
                row.addProperty("PjScore1", score1);
                row.addProperty("PjScore2", score2);
            }
            row.addProperty("PjRemark", remark);
            row.addProperty("WYQMURL", form.get("qmUrl"));
            return ok();
        });
        // The maintenance reminders of one batch (a "保养提醒" message's guid) for the user.
        routes.put("/apiv4/GetLiftWbWarnList.ashx", (form, store) -> {
            JsonObject user = user(store, form.get("UserId"));
            if (user == null || form.get("GuidId") == null) {
                return fail(1, "参数有误");
            }
            JsonArray list = new JsonArray();
            for (JsonObject warn : store.where("wbWarns", "Batch", form.get("GuidId"))) {
                if (!text(warn, "UserId").equals(text(user, "UserId"))) {
                    continue;
                }
                JsonObject lift = store.find("lifts", "LiftID", text(warn, "LiftID"));
                JsonObject next = nextPlan(store, text(lift, "LiftID"));
                JsonObject item = new JsonObject(), content = new JsonObject(), header = new JsonObject();
                item.add("GuidID", warn.get("GuidID"));
                item.add("ID", warn.get("GuidID"));
                item.addProperty("Type", "保养提醒");
                item.addProperty("CreateTime", day(warn, "CreateDay").format(DAY));
                header.add("title", textBean(text(lift, "Address") + text(lift, "InternalNum") + "号梯", "#333333"));
                header.add("desp", textBean(next == null ? "暂无保养计划" : "下次保养 " + day(next, "PlanDay").format(DAY), "#999999"));
                content.add("header", header);
                JsonArray lines = new JsonArray();
                JsonObject line = new JsonObject();
                line.add("key", textBean("保养后故障", "#666666"));
                line.add("value", textBean(warn.getAsJsonArray("Warns").size() + "次", "#FF7B88"));
                lines.add(line);
                content.add("content", lines);
                item.add("content", content);
                list.add(item);
            }
            JsonObject reply = ok();
            reply.add("NotificationList", list);
            reply.addProperty("Timestamp", System.currentTimeMillis());
            return reply;
        });
        // One reminder: the lift, its next maintenance and its faults since the last one.
        routes.put("/apiv4/GetLiftWbWarn.ashx", (form, store) -> {
            JsonObject warn = store.find("wbWarns", "GuidID", form.get("GuidId"));
            if (user(store, form.get("UserID")) == null || warn == null) {
                return fail(1, "提醒不存在");
            }
            JsonObject lift = store.find("lifts", "LiftID", text(warn, "LiftID"));
            JsonObject next = nextPlan(store, text(lift, "LiftID"));
            JsonObject reply = ok();
            reply.add("YzName", store.find("projects", "YzGuid", text(lift, "YzGuid")).get("YzName"));
            for (String field : new String[]{"Address", "InternalNum", "RegisterCode"}) {
                reply.add(field, lift.get(field));
            }
            reply.add("WatchDevice", lift.get("WatchDevice"));
            reply.addProperty("NextWbDate", next == null ? "" : day(next, "PlanDay").format(DAY));
            JsonArray list = new JsonArray();
            for (JsonElement element : warn.getAsJsonArray("Warns")) {
                JsonObject item = element.getAsJsonObject().deepCopy();
                item.add("LiftID", lift.get("LiftID"));
                item.add("Address", lift.get("Address"));
                item.add("InternalNum", lift.get("InternalNum"));
                item.addProperty("ReceiveTime", when(text(item, "ReceiveTime")));
                list.add(item);
            }
            reply.add("WarnList", list);
            return reply;
        });
    }

    /** The project of the request's YzGuid, when the user exists. */
    private static JsonObject project(Store store, Map<String, String> form) {
        return user(store, form.get("UserID")) == null ? null : store.find("projects", "YzGuid", form.get("YzGuid"));
    }

    static JsonObject user(Store store, String id) {
        return id == null ? null : store.find("users", "UserId", id);
    }

    static JsonObject record(Store store, String guid) {
        JsonObject row = guid == null ? null : store.find("wbRecords", "WbGuid", guid);
        return row != null && done(row) ? row : null;
    }

    private static JsonObject projectReply(Store store, JsonObject project) {
        JsonObject reply = ok();
        reply.add("YzGuid", project.get("YzGuid"));
        reply.add("YzName", project.get("YzName"));
        reply.add("yzAddress", project.get("yzAddress"));
        reply.addProperty("LiftCount", String.valueOf(store.where("lifts", "YzGuid", text(project, "YzGuid")).size()));
        return reply;
    }

    /** The plans and records of a project's lifts. */
    private static List<JsonObject> records(Store store, String yzGuid) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject lift : store.where("lifts", "YzGuid", yzGuid)) {
            rows.addAll(store.where("wbRecords", "LiftID", text(lift, "LiftID")));
        }
        return rows;
    }

    private static List<JsonObject> doneNewestFirst(List<JsonObject> rows) {
        List<JsonObject> done = new ArrayList<>();
        for (JsonObject row : rows) {
            if (done(row)) {
                done.add(row);
            }
        }
        done.sort(Comparator.comparing((JsonObject row) -> time(row, "DoneDay", text(row, "StartTime"))).reversed());
        return done;
    }

    /** The lift's earliest plan not yet done, or null. */
    static JsonObject nextPlan(Store store, String liftId) {
        JsonObject next = null;
        for (JsonObject row : store.where("wbRecords", "LiftID", liftId)) {
            if (!done(row) && (next == null || row.get("PlanDay").getAsInt() < next.get("PlanDay").getAsInt())) {
                next = row;
            }
        }
        return next;
    }

    /** A plan or record as a lift row of the day lists; WbGuid is the lift's last record. */
    private static JsonObject liftInfo(Store store, JsonObject row) {
        JsonObject lift = store.find("lifts", "LiftID", text(row, "LiftID"));
        JsonObject item = new JsonObject();
        for (String field : new String[]{"LiftID", "Address", "InternalNum", "RegisterCode"}) {
            item.add(field, lift.get(field));
        }
        item.addProperty("LiftType", "曳引梯");
        long late = ChronoUnit.DAYS.between(day(row, "PlanDay"), done(row) ? day(row, "DoneDay") : LocalDate.now());
        item.addProperty("OverdueDays", Math.max(0, late));
        item.addProperty("IsOverdue", late > 0);
        item.addProperty("IsDone", done(row));
        List<JsonObject> done = done(row) ? java.util.Collections.singletonList(row) : doneNewestFirst(store.where("wbRecords", "LiftID", text(row, "LiftID")));
        item.addProperty("WbGuid", done.isEmpty() ? "" : text(done.get(0), "WbGuid"));
        item.addProperty("PjRemark", done.isEmpty() ? "" : rated(done.get(0)) ? "已评价" : "待评价");
        return item;
    }

    private static boolean rated(JsonObject row) {
        return !text(row, "PjUserID").isEmpty();
    }

    static boolean done(JsonObject row) {
        return row.get("Done").getAsBoolean();
    }

    /** A day field (days from today) as a date. */
    static LocalDate day(JsonObject row, String field) {
        return LocalDate.now().plusDays(row.get(field).getAsInt());
    }

    /** "yyyy-MM-dd HH:mm:ss" of a day field and a time of day. */
    static String time(JsonObject row, String field, String hourMinute) {
        return day(row, field).format(DAY) + " " + hourMinute + ":00";
    }

    /** A seeded "days HH:mm" (days from today) as "yyyy-MM-dd HH:mm:ss". */
    static String when(String seeded) {
        String[] parts = seeded.split(" ");
        return LocalDate.now().plusDays(Integer.parseInt(parts[0])).format(DAY) + " " + parts[1] + ":00";
    }

    private static LocalDate parse(String date) {
        try {
            return LocalDate.parse(date, DAY);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** PageNum (from 1) and PageSize, or null when either is missing or not positive. */
    private static int[] page(Map<String, String> form) {
        try {
            int num = Integer.parseInt(form.get("PageNum")), size = Integer.parseInt(form.get("PageSize"));
            return num > 0 && size > 0 ? new int[]{num, size} : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Normal and abnormal item counts, from the items (无此项 counts as neither). */
    static int[] counts(JsonObject row) {
        int[] counts = new int[2];
        for (JsonElement item : row.getAsJsonArray("Items")) {
            int result = item.getAsJsonObject().get("MXResult").getAsInt();
            if (result != 3) {
                counts[result == 2 ? 1 : 0]++;
            }
        }
        return counts;
    }

    private static String firstUser(JsonObject row) {
        return row.getAsJsonArray("WbUserID").get(0).getAsString();
    }

    private static String names(Store store, JsonObject row) {
        StringBuilder names = new StringBuilder();
        for (JsonElement id : row.getAsJsonArray("WbUserID")) {
            names.append(names.length() == 0 ? "" : "、").append(text(user(store, id.getAsString()), "UserName"));
        }
        return names.toString();
    }

    /** The record's photos as BOS-style URLs under the stand-in ("Pics": stored object names or URLs). */
    private static JsonArray picUrls(JsonObject row) {
        JsonArray urls = new JsonArray();
        for (JsonElement pic : row.getAsJsonArray("Pics")) {
            urls.add(pic.getAsString().contains("/") ? pic.getAsString() : System.getProperty("server.url", "") + "/dalrozo-app/" + pic.getAsString() + ".jpg");
        }
        return urls;
    }

    private static JsonObject textBean(String text, String color) {
        JsonObject bean = new JsonObject();
        bean.addProperty("size", 14);
        bean.addProperty("color", color);
        bean.addProperty("text", text);
        return bean;
    }

    private MaintenanceRoutes() {
    }
}

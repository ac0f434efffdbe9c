// Part of the back-end stand-in: staff, attendance and the company's workers. Which worker
// maintains a lift is the "wbLifts" table (WbUserID "" when nobody does); "attendance" holds one
// row per lift, worker and month (MonthsAgo: 0 this month, 1 the month before).
package com.dalrozo.propertymanagement.stubserver;

import static com.dalrozo.propertymanagement.stubserver.StubServer.fail;
import static com.dalrozo.propertymanagement.stubserver.StubServer.ok;
import static com.dalrozo.propertymanagement.stubserver.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class MemberRoutes {
    static void register(Map<String, StubServer.Route> routes) {
        // One path, three depths: Date alone gives the user's projects (Manager), with YzGuid the
        // project's staff (Area), with WbPersonID a worker's lifts that month (LiftList), paged.
        // PageType tells Home which screen to open: 2 for a leader, 1 for a worker.
        routes.put("/apiv4/GetAttendance.ashx", (form, store) -> {
            JsonObject user = store.find("users", "UserId", form.get("UserID"));
            if (user == null) {
                return fail(1, "用户不存在");
            }
            String month = form.get("Date");
            if (month == null || !month.matches("\\d{4}-\\d{2}")) {
                return fail(2, "请选择月份");
            }
            String yzGuid = form.get("YzGuid") == null || form.get("YzGuid").isEmpty() ? text(user, "YzGuid") : form.get("YzGuid");
            JsonObject project = store.find("projects", "YzGuid", yzGuid);
            String personId = form.get("WbPersonID") == null || form.get("WbPersonID").isEmpty() ? text(user, "UserId") : form.get("WbPersonID");
            JsonObject person = store.find("users", "UserId", personId);
            if (project == null || person == null) {
                return fail(3, project == null ? "项目不存在" : "维保人员不存在");
            }
            List<JsonObject> rows = monthRows(store, month);
            JsonObject reply = ok();
            reply.addProperty("PageType", user.get("RoleType").getAsInt() == 2 ? 2 : 1);

            JsonObject manager = section("维保考勤");
            manager.get("Lable").getAsJsonArray().add("项目");
            manager.get("Lable").getAsJsonArray().add("负责人");
            manager.get("Lable").getAsJsonArray().add("负责电梯");
            for (JsonElement each : store.table("projects")) {
                JsonObject row = personRow(store, each.getAsJsonObject(), user, rows);
                if (row != null) {
                    manager.getAsJsonArray("AttendanceList").add(row);
                }
            }
            reply.add("Manager", manager);

            JsonObject area = section(text(project, "YzName"));
            Set<String> staff = new LinkedHashSet<>();
            for (JsonObject row : rows) {
                staff.add(text(row, "UserID"));
            }
            for (String id : staff) {
                JsonObject row = personRow(store, project, store.find("users", "UserId", id), rows);
                if (row != null) {
                    area.getAsJsonArray("WbPersonList").add(row);
                }
            }
            reply.add("Area", area);

            List<JsonObject> lifts = new ArrayList<>();
            for (JsonObject row : rows) {
                JsonObject lift = store.find("lifts", "LiftID", text(row, "LiftID"));
                if (text(row, "UserID").equals(personId) && text(lift, "YzGuid").equals(yzGuid)
                        && (!"1".equals(form.get("Abnormal")) || row.get("Overdue").getAsInt() == 1 || row.get("Abnormal").getAsInt() == 1)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("YzGuid", yzGuid);
                    item.add("YzName", project.get("YzName"));
                    item.add("UserID", person.get("UserId"));
                    item.add("UserName", person.get("UserName"));
                    item.add("LiftID", lift.get("LiftID"));
                    item.addProperty("Address", text(lift, "Address") + text(lift, "InternalNum"));
                    for (String field : new String[]{"WbStatus", "Remark", "Overdue", "Abnormal", "WbGuid"}) {
                        item.add(field, row.get(field));
                    }
                    lifts.add(item);
                }
            }
            int size = number(form.get("PageSize"), 15);
            int page = number(form.get("PageNum"), 1);
            JsonObject liftList = section(text(person, "UserName") + "的维保统计");
            for (int i = (page - 1) * size; i >= 0 && i < Math.min(lifts.size(), page * size); i++) {
                liftList.getAsJsonArray("MaintenanceList").add(lifts.get(i));
            }
            liftList.addProperty("HasMore", page * size < lifts.size());
            reply.add("LiftList", liftList);
            return reply;
        });
        // The company's maintenance staff (signed-in accounts of the user's unit).
        routes.put("/apiv4/GetWbUserList.ashx", (form, store) -> {
            JsonObject user = store.find("users", "UserId", form.get("UserID"));
            if (user == null) {
                return fail(1, "用户不存在");
            }
            JsonArray list = new JsonArray();
            for (JsonObject each : store.where("users", "UnitID", text(user, "UnitID"))) {
                if (each.get("Verified").getAsBoolean()) {
                    JsonObject item = new JsonObject();
                    item.add("UserID", each.get("UserId"));
                    item.add("UserName", each.get("UserName"));
                    item.add("QmImgUrl", each.get("Dzqm"));
                    list.add(item);
                }
            }
            JsonObject reply = ok();
            reply.add("wbUserList", list);
            return reply;
        });
        // A project's maintenance staff by role: managers (1), team leaders (2), workers (3).
        routes.put("/apiv4/GetWbPersonList.ashx", (form, store) -> {
            JsonObject project = store.find("projects", "YzGuid", form.get("YzGuid"));
            if (store.find("users", "UserId", form.get("UserID")) == null || project == null) {
                return fail(1, project == null ? "项目不存在" : "用户不存在");
            }
            JsonArray[] lists = {new JsonArray(), new JsonArray(), new JsonArray()};
            for (JsonElement id : project.getAsJsonArray("Members")) {
                JsonObject member = store.find("users", "UserId", id.getAsString());
                JsonObject item = new JsonObject();
                item.add("UserID", member.get("UserId"));
                item.add("UserName", member.get("UserName"));
                item.add("Telephone", member.get("Telephone"));
                lists[Math.max(0, Math.min(2, member.get("RoleType").getAsInt() - 1))].add(item);
            }
            JsonObject reply = ok();
            reply.add("YzName", project.get("YzName"));
            reply.addProperty("WbyCount", String.valueOf(project.getAsJsonArray("Members").size()));
            reply.add("WbjlList", lists[0]);
            reply.add("WbzzList", lists[1]);
            reply.add("WbyList", lists[2]);
            return reply;
        });
        // Staff management: the leader's projects and the count of accounts waiting for approval.
        routes.put("/apiv4/GetYzList.ashx", (form, store) -> {
            JsonObject user = store.find("users", "UserId", form.get("UserID"));
            if (user == null) {
                return fail(1, "用户不存在");
            }
            JsonArray list = new JsonArray();
            for (JsonObject project : projectsOf(store, user)) {
                JsonObject item = new JsonObject();
                item.add("YzGuid", project.get("YzGuid"));
                item.add("YzName", project.get("YzName"));
                item.add("yzAddress", project.get("yzAddress"));
                item.addProperty("LiftCount", String.valueOf(store.where("lifts", "YzGuid", text(project, "YzGuid")).size()));
                list.add(item);
            }
            JsonObject reply = ok();
            reply.add("yzList", list);
            reply.addProperty("newRegCount", waiting(store, text(user, "UserId")).size());
            return reply;
        });
        // Workers who maintain lifts of the project, with how many.
        routes.put("/apiv4/GetWbyForYz.ashx", (form, store) -> {
            JsonObject project = store.find("projects", "YzGuid", form.get("YzGuid"));
            if (store.find("users", "UserId", form.get("UserID")) == null || project == null) {
                return fail(1, project == null ? "项目不存在" : "用户不存在");
            }
            List<String> workers = new ArrayList<>();
            for (JsonObject lift : store.where("lifts", "YzGuid", text(project, "YzGuid"))) {
                workers.add(worker(store, text(lift, "LiftID")));
            }
            JsonArray list = new JsonArray();
            for (String id : new LinkedHashSet<>(workers)) {
                if (!id.isEmpty()) {
                    JsonObject item = userItem(store.find("users", "UserId", id));
                    item.addProperty("WbLiftCount", String.valueOf(workers.stream().filter(id::equals).count()));
                    list.add(item);
                }
            }
            JsonObject reply = ok();
            reply.add("wbUserList", list);
            return reply;
        });
        // The leader's approved workers who maintain no lift.
        routes.put("/apiv4/GetWbyNoLift.ashx", (form, store) -> {
            JsonObject user = store.find("users", "UserId", form.get("UserID"));
            if (user == null) {
                return fail(1, "用户不存在");
            }
            JsonArray list = new JsonArray();
            for (JsonObject each : store.where("users", "LeaderID", text(user, "UserId"))) {
                if (each.get("Verified").getAsBoolean() && store.find("wbLifts", "WbUserID", text(each, "UserId")) == null) {
                    list.add(userItem(each));
                }
            }
            JsonObject reply = ok();
            reply.add("userList", list);
            return reply;
        });
        // A worker's lifts, by project.
        routes.put("/apiv4/GetWbyWbLifts.ashx", (form, store) -> {
            JsonObject worker = store.find("users", "UserId", form.get("WbUserID"));
            if (store.find("users", "UserId", form.get("UserID")) == null || worker == null) {
                return fail(1, "用户不存在");
            }
            JsonArray list = new JsonArray();
            for (JsonElement each : store.table("projects")) {
                JsonArray lifts = new JsonArray();
                for (JsonObject lift : store.where("lifts", "YzGuid", text(each.getAsJsonObject(), "YzGuid"))) {
                    if (text(worker, "UserId").equals(worker(store, text(lift, "LiftID")))) {
                        lifts.add(liftItem(store, lift, text(worker, "UserId")));
                    }
                }
                if (lifts.size() > 0) {
                    JsonObject item = new JsonObject();
                    item.add("YzName", each.getAsJsonObject().get("YzName"));
                    item.add("LiftList", lifts);
                    list.add(item);
                }
            }
            JsonObject reply = ok();
            reply.add("yzList", list);
            return reply;
        });
        // The leader's projects with their lift counts and how many lifts have a worker.
        routes.put("/apiv4/ChooseYzLiftItem.ashx", (form, store) -> {
            JsonObject user = store.find("users", "UserId", form.get("UserID"));
            if (user == null) {
                return fail(1, "用户不存在");
            }
            JsonArray list = new JsonArray();
            for (JsonObject project : projectsOf(store, user)) {
                List<JsonObject> lifts = store.where("lifts", "YzGuid", text(project, "YzGuid"));
                int allotted = 0;
                for (JsonObject lift : lifts) {
                    allotted += worker(store, text(lift, "LiftID")).isEmpty() ? 0 : 1;
                }
                JsonObject item = new JsonObject();
                item.add("YzGuid", project.get("YzGuid"));
                item.add("YzName", project.get("YzName"));
                item.addProperty("LiftCount", String.valueOf(lifts.size()));
                item.addProperty("WbLiftCount", String.valueOf(allotted));
                list.add(item);
            }
            JsonObject reply = ok();
            reply.add("yzList", list);
            return reply;
        });
        // A project's lifts for allotting to a worker; NoWby "1" leaves out the lifts other workers maintain.
        routes.put("/apiv4/GetYzLiftsByWbyID.ashx", (form, store) -> {
            JsonObject project = store.find("projects", "YzGuid", form.get("YzGuid"));
            JsonObject worker = store.find("users", "UserId", form.get("WbUserID"));
            if (project == null || worker == null) {
                return fail(1, project == null ? "项目不存在" : "用户不存在");
            }
            JsonArray lifts = new JsonArray();
            for (JsonObject lift : store.where("lifts", "YzGuid", text(project, "YzGuid"))) {
                String maintainer = worker(store, text(lift, "LiftID"));
                if (!"1".equals(form.get("NoWby")) || maintainer.isEmpty() || maintainer.equals(text(worker, "UserId"))) {
                    lifts.add(liftItem(store, lift, text(worker, "UserId")));
                }
            }
            JsonObject reply = ok();
            reply.add("YzGuid", project.get("YzGuid"));
            reply.add("YzName", project.get("YzName"));
            reply.add("LiftList", lifts);
            return reply;
        });
        // The worker's lifts in the project become exactly LiftIDs: those listed are his, his
        // others there are left without a worker.
        routes.put("/apiv4/PostLiftsForWby.ashx", (form, store) -> {
            JsonObject project = store.find("projects", "YzGuid", form.get("YzGuid"));
            JsonObject worker = store.find("users", "UserId", form.get("WbUserID"));
            if (project == null || worker == null || form.get("LiftIDs") == null) {
                return fail(1, project == null ? "项目不存在" : worker == null ? "用户不存在" : "请选择电梯");
            }
            List<String> chosen = new ArrayList<>();
            for (JsonElement id : JsonParser.parseString(form.get("LiftIDs")).getAsJsonArray()) {
                JsonObject lift = store.find("lifts", "LiftID", id.getAsString());
                if (lift == null || !text(lift, "YzGuid").equals(text(project, "YzGuid"))) {
                    return fail(2, "电梯不属于该项目");
                }
                chosen.add(id.getAsString());
            }
            String id = text(worker, "UserId");
            for (JsonObject lift : store.where("lifts", "YzGuid", text(project, "YzGuid"))) {
                String liftId = text(lift, "LiftID");
                JsonObject row = store.find("wbLifts", "LiftID", liftId);
                if (row == null) {
                    row = new JsonObject();
                    row.addProperty("LiftID", liftId);
                    row.addProperty("WbUserID", "");
                    store.table("wbLifts").add(row);
                }
                if (chosen.contains(liftId)) {
                    row.addProperty("WbUserID", id);
                } else if (id.equals(text(row, "WbUserID"))) {
                    row.addProperty("WbUserID", "");
                }
            }
            return ok();
        });
        // Accounts waiting for this leader's approval.
        routes.put("/apiv4/GetNewRegList.ashx", (form, store) -> {
            if (store.find("users", "UserId", form.get("UserID")) == null) {
                return fail(1, "用户不存在");
            }
            JsonArray list = new JsonArray();
            for (JsonObject each : waiting(store, form.get("UserID"))) {
                list.add(userItem(each));
            }
            JsonObject reply = ok();
            reply.add("userList", list);
            return reply;
        });
        // Approve (PassType 1) or ignore (2) a waiting account; an approved one can sign in.
        routes.put("/apiv4/SetRegPass.ashx", (form, store) -> {
            JsonObject account = store.find("users", "UserId", form.get("RegUserID"));
            if (account == null || !waiting(store, form.get("UserID")).contains(account)) {
                return fail(1, "该账号不在待审核列表中");
            }
            if (!"1".equals(form.get("PassType")) && !"2".equals(form.get("PassType"))) {
                return fail(2, "审核结果不正确");
            }
            account.addProperty("RegPass", form.get("PassType"));
            account.addProperty("Verified", "1".equals(form.get("PassType")));
            // an approved account joins its leader's project
            JsonObject project = store.find("projects", "YzGuid", text(store.find("users", "UserId", form.get("UserID")), "YzGuid"));
            if ("1".equals(form.get("PassType")) && project != null && !project.getAsJsonArray("Members").contains(account.get("UserId"))) {
                account.add("YzGuid", project.get("YzGuid"));
                project.getAsJsonArray("Members").add(account.get("UserId"));
            }
            return ok();
        });
    }

    /** The worker who maintains a lift, "" when nobody does. */
    static String worker(Store store, String liftId) {
        JsonObject row = store.find("wbLifts", "LiftID", liftId);
        return row == null ? "" : text(row, "WbUserID");
    }

    /** Accounts waiting for the leader's approval (not verified, not ignored: RegPass "2"). */
    static List<JsonObject> waiting(Store store, String leaderId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject each : store.where("users", "LeaderID", leaderId)) {
            if (!each.get("Verified").getAsBoolean() && !"2".equals(text(each, "RegPass"))) {
                found.add(each);
            }
        }
        return found;
    }

    private static List<JsonObject> projectsOf(Store store, JsonObject user) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement each : store.table("projects")) {
            if (each.getAsJsonObject().getAsJsonArray("Members").contains(user.get("UserId"))) {
                found.add(each.getAsJsonObject());
            }
        }
        return found;
    }

    /** The attendance rows of a month ("yyyy-MM"). */
    private static List<JsonObject> monthRows(Store store, String month) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement each : store.table("attendance")) {
            if (YearMonth.now().minusMonths(each.getAsJsonObject().get("MonthsAgo").getAsInt()).toString().equals(month)) {
                found.add(each.getAsJsonObject());
            }
        }
        return found;
    }

    /** A person's month in a project: lifts in charge and lifts with an abnormal or overdue row; null when none. */
    private static JsonObject personRow(Store store, JsonObject project, JsonObject person, List<JsonObject> rows) {
        Set<String> done = new LinkedHashSet<>();
        Set<String> abnormal = new LinkedHashSet<>();
        for (JsonObject row : rows) {
            JsonObject lift = store.find("lifts", "LiftID", text(row, "LiftID"));
            if (text(row, "UserID").equals(text(person, "UserId")) && text(lift, "YzGuid").equals(text(project, "YzGuid"))) {
                done.add(text(row, "LiftID"));
                if (row.get("Overdue").getAsInt() == 1 || row.get("Abnormal").getAsInt() == 1) {
                    abnormal.add(text(row, "LiftID"));
                }
            }
        }
        if (done.isEmpty()) {
            return null;
        }
        JsonObject item = new JsonObject();
        item.add("YzGuid", project.get("YzGuid"));
        item.add("YzName", project.get("YzName"));
        item.add("UserID", person.get("UserId"));
        item.add("UserName", person.get("UserName"));
        item.addProperty("LiftIncharge", done.size());
        item.addProperty("LiftAbnormal", abnormal.size());
        return item;
    }

    private static JsonObject section(String title) {
        JsonObject section = new JsonObject();
        section.addProperty("Title", title);
        section.addProperty("HasMore", false);
        section.add("Lable", new JsonArray());
        section.add("AttendanceList", new JsonArray());
        section.add("WbPersonList", new JsonArray());
        section.add("MaintenanceList", new JsonArray());
        return section;
    }

    private static JsonObject userItem(JsonObject user) {
        JsonObject item = new JsonObject();
        item.add("UserID", user.get("UserId"));
        item.add("UserName", user.get("UserName"));
        item.add("LoginID", user.get("Telephone"));
        item.add("Telephone", user.get("Telephone"));
        item.addProperty("RegPass", user.has("RegPass") ? text(user, "RegPass") : user.get("Verified").getAsBoolean() ? "1" : "0");
        return item;
    }

    private static JsonObject liftItem(Store store, JsonObject lift, String workerId) {
        String worker = worker(store, text(lift, "LiftID"));
        JsonObject item = new JsonObject();
        item.add("LiftID", lift.get("LiftID"));
        item.add("InternalNum", lift.get("InternalNum"));
        item.add("Address", lift.get("Address"));
        item.addProperty("IsMyLift", !worker.isEmpty() && worker.equals(workerId));
        item.addProperty("WbUserName", worker.isEmpty() ? "" : text(store.find("users", "UserId", worker), "UserName"));
        return item;
    }

    private static int number(String text, int otherwise) {
        try {
            return text == null ? otherwise : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private MemberRoutes() {
    }
}

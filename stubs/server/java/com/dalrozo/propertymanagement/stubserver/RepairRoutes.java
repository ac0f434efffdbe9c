// Part of the back-end stand-in: faults, repair orders, overhauls and spare-part purchases.
// One table "repairs" holds them all: a fault (Stage "fault") is closed as a false report
// ("closed") or taken as a repair ("waiting"), which the worker's record makes "done"; Kind
// "overhaul" marks overhauls. Purchases are in "purchases" (State 0 applied, 1 passed, -1 refused).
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
import java.util.UUID;
import java.util.function.Predicate;

final class RepairRoutes {
    static void register(Map<String, StubServer.Route> routes) {
        // Faults of the project (or one lift): GzType 0 the open ones, 1 the handled ones (the
        // record); GzResource picks the source (0 manual, 1 black box, 2 passenger flow).
        routes.put("/apiv4/GetGzList.ashx", (form, store) -> {
            JsonObject user = store.find("users", "UserId", form.get("UserID"));
            if (user == null || form.get("GzType") == null || form.get("GzResource") == null) {
                return fail(1, user == null ? "用户不存在" : "缺少参数");
            }
            boolean open = "0".equals(form.get("GzType"));
            String lift = form.getOrDefault("LiftID", "");
            Predicate<JsonObject> inScope = row -> inProject(store, row, form.get("YzGuid"))
                    && (lift.isEmpty() || lift.equals(text(row, "LiftID"))) && !text(row, "GzResourceType").isEmpty();
            List<JsonObject> rows = rows(store, row -> inScope.test(row)
                    && form.get("GzResource").equals(text(row, "GzResourceType"))
                    && open == "fault".equals(text(row, "Stage")));
            JsonObject reply = page(store, rows, form.get("PageNum"), form.get("PageSize"), "GzList");
            reply.addProperty("rzCount", rows(store, row -> inScope.test(row) && "fault".equals(text(row, "Stage")) && "0".equals(text(row, "GzResourceType"))).size());
            reply.addProperty("baCount", rows(store, row -> inScope.test(row) && "fault".equals(text(row, "Stage")) && "1".equals(text(row, "GzResourceType"))).size());
            return reply;
        });
        // Handling an open fault: BzType 0 closes it as a false report, 1 turns it into a repair
        // taken by the user; an S-level warning (status.json's "warnings") likewise.
        routes.put("/apiv4/SetBzStatus.ashx", (form, store) -> {
            JsonObject user = store.find("users", "UserId", form.get("UserId"));
            JsonObject row = store.find("repairs", "GzGuid", form.get("GzGuid"));
            if (user == null) {
                return fail(1, "用户不存在");
            }
            if (row == null) {
                return warning(store, form, user);
            }
            if (!"fault".equals(text(row, "Stage"))) {
                return fail(3, "该报障已处理");
            }
            if ("0".equals(form.get("BzType"))) {
                row.addProperty("Stage", "closed");
                row.addProperty("DoneRemark", "误报");
            } else if ("1".equals(form.get("BzType"))) {
                row.addProperty("Stage", "waiting");
                row.addProperty("DoneRemark", "转维修单");
                row.addProperty("ReceiveTime", now());
            } else {
                return fail(4, "处理类型错误");
            }
            row.addProperty("WbyNames", text(user, "UserName"));
            row.addProperty("Remark", form.getOrDefault("Remark", ""));
            return ok();
        });
        routes.put("/apiv4/GetLiftGzDetail.ashx", (form, store) -> detail(store, form.get("UserId"), form.get("GzGuid")));
        routes.put("/apiv4/GetBzInfo.ashx", (form, store) -> detail(store, form.get("UserId"), form.get("GzGuid")));
        routes.put("/apiv4/ViewBzDetail.ashx", (form, store) -> {
            JsonObject row = store.find("repairs", "GzGuid", form.get("GzGuid"));
            if (row == null || store.find("users", "UserId", form.get("UserID")) == null) {
                return fail(2, "报障不存在");
            }
            row.addProperty("HasView", true);
            return ok();
        });
        routes.put("/apiv4/GetGzClassList.ashx", (form, store) -> names(store, form.get("UserID"), "gzClasses", "GzClass"));
        routes.put("/apiv4/GetGzTypeList.ashx", (form, store) -> names(store, form.get("UserID"), "gzTypes", "GzType"));
        // Waiting orders of the project: DX 0 repairs, 1 overhauls.
        routes.put("/apiv4/GetWxListWait.ashx", (form, store) -> {
            if (store.find("users", "UserId", form.get("UserId")) == null || form.get("DX") == null) {
                return fail(1, "用户不存在");
            }
            String kind = "1".equals(form.get("DX")) ? "overhaul" : "repair";
            return page(store, rows(store, row -> inProject(store, row, form.get("YzGuid")) && kind.equals(text(row, "Kind"))
                    && "waiting".equals(text(row, "Stage"))), form.get("PageNum"), form.get("PageSize"), "GzList");
        });
        // Done orders of the project: DX 1 repairs, 2 overhauls; NoPj 1 asks for the rated ones only.
        routes.put("/apiv4/GetWxList.ashx", (form, store) -> {
            if (store.find("users", "UserId", form.get("UserId")) == null || form.get("DX") == null) {
                return fail(1, "用户不存在");
            }
            String kind = "2".equals(form.get("DX")) ? "overhaul" : "repair";
            boolean rated = "1".equals(form.get("NoPj"));
            JsonObject reply = page(store, rows(store, row -> inProject(store, row, form.get("YzGuid")) && kind.equals(text(row, "Kind"))
                    && "done".equals(text(row, "Stage")) && (!rated || !text(row, "PjUserName").isEmpty())), form.get("PageNum"), form.get("PageSize"), "GzList");
            for (JsonElement item : reply.getAsJsonArray("GzList")) {
                JsonObject bean = item.getAsJsonObject();
                JsonObject row = store.find("repairs", "GzGuid", text(bean, "GzGuid"));
                JsonArray steps = new JsonArray();
                steps.add(step("S".equals(text(row, "GzRank")) ? "S级预警" : "人工报障", text(row, "GzTime")));
                steps.add(step("故障维修", text(row, "FinishTime")));
                if (!store.where("purchases", "GzGuid", text(row, "GzGuid")).isEmpty()) {
                    steps.add(step("采购审批", text(store.find("purchases", "GzGuid", text(row, "GzGuid")), "CreateTime")));
                }
                steps.add(step("维修评价", text(row, "PjTime")));
                bean.add("WxList", steps);
                bean.addProperty("WyHasPj", !text(row, "PjUserName").isEmpty());
                bean.addProperty("WbUserNames", text(row, "WbyNames"));
            }
            return reply;
        });
        // The repair record of one lift (its done repairs and overhauls), newest first.
        routes.put("/apiv4/GetLiftWxList.ashx", (form, store) -> {
            if (store.find("users", "UserId", form.get("UserId")) == null || store.find("lifts", "LiftID", form.get("LiftID")) == null) {
                return fail(1, "电梯不存在");
            }
            JsonObject reply = page(store, rows(store, row -> form.get("LiftID").equals(text(row, "LiftID"))
                    && "done".equals(text(row, "Stage"))), form.get("PageNum"), form.get("PageSize"), "WxHistoryList");
            for (JsonElement item : reply.getAsJsonArray("WxHistoryList")) {
                JsonObject bean = item.getAsJsonObject();
                bean.addProperty("CompleteTime", text(bean, "FinishTime"));
                bean.add("pjList", parts(store, text(bean, "GzGuid")));
                JsonArray pics = new JsonArray();
                for (JsonElement pic : pics(store, bean)) {
                    pics.add(pic.getAsJsonObject().get("PicURL"));
                }
                bean.add("wxPicList", pics);
            }
            return reply;
        });
        // The worker's repair record (a JSON body): on a waiting order it fills it in and, when
        // Complete is "1", makes it done; without GzGuid it is a new repair of LiftID, done at once.
        routes.put("/apiv4/SubmitLiftWxRecord.ashx", (form, store) -> {
            JsonObject user = store.find("users", "UserId", form.get("UserID"));
            if (user == null) {
                return fail(1, "用户不存在");
            }
            for (String field : new String[]{"GzClass", "Stop", "Complete", "CompleteRemark"}) {
                if (form.get(field) == null || form.get(field).isEmpty()) {
                    return fail(2, "缺少" + field);
                }
            }
            JsonObject row;
            if (form.get("GzGuid") == null || form.get("GzGuid").isEmpty()) {
                JsonObject lift = store.find("lifts", "LiftID", form.get("LiftID"));
                if (lift == null) {
                    return fail(3, "电梯不存在");
                }
                row = newRow(form.get("LiftID"), "repair", "waiting", "维修", form.get("GzClass"), form.get("CompleteRemark"));
                row.addProperty("GzTitle", "维保人员发起");
                row.addProperty("DoneRemark", "维修");
                store.table("repairs").add(row);
            } else {
                row = store.find("repairs", "GzGuid", form.get("GzGuid"));
                if (row == null) {
                    return fail(3, "维修单不存在");
                }
                if (!"waiting".equals(text(row, "Stage"))) {
                    return fail(4, "维修单已完成");
                }
            }
            for (String field : new String[]{"GzClass", "GzFX", "Stop", "Complete", "CompleteRemark", "Longitude", "Latitude"}) {
                row.addProperty(field, form.getOrDefault(field, ""));
            }
            for (String field : new String[]{"WxUserID", "WxPicIds"}) {
                row.add(field, JsonParser.parseString(form.getOrDefault(field, "[]")));
            }
            List<String> names = new ArrayList<>();
            for (JsonElement id : row.getAsJsonArray("WxUserID")) {
                JsonObject worker = store.find("users", "UserId", id.getAsString());
                names.add(worker == null ? id.getAsString() : text(worker, "UserName"));
            }
            row.addProperty("WbyNames", names.isEmpty() ? text(user, "UserName") : String.join(" ", names));
            if (text(row, "ReachTime").isEmpty()) {
                row.addProperty("ReachTime", now());
            }
            if ("1".equals(form.get("Complete"))) {
                row.addProperty("Stage", "done");
                row.addProperty("FinishTime", now());
            }
            return ok();
        });
        // A fault reported by hand (RepairReportFragment): an open manual fault.
        routes.put("/apiv4/AddLiftGz.ashx", (form, store) -> add(store, form, "fault", form.get("GzKind")));
        // A repair asked for from a rescue (RequestForRepairFragment): a waiting repair.
        routes.put("/apiv4/AddLiftKrWx.ashx", (form, store) -> add(store, form, "waiting", form.get("GzType")));
        // Purchases of the project in one state (HasDone: 0 applied, 1 passed, -1 refused).
        routes.put("/apiv4/GetPjcgList.ashx", (form, store) -> {
            if (store.find("users", "UserId", form.get("UserId")) == null || form.get("HasDone") == null) {
                return fail(1, "用户不存在");
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement element : store.table("purchases")) {
                JsonObject row = element.getAsJsonObject();
                if (inProject(store, row, form.get("YzGuid")) && form.get("HasDone").equals(text(row, "State"))) {
                    rows.add(0, purchase(store, row));
                }
            }
            JsonObject reply = pageOf(rows, form.get("PageNum"), form.get("PageSize"), "PjList");
            reply.addProperty("PjcgCount", rows.size());
            return reply;
        });
        routes.put("/apiv4/GetPjcgDetail.ashx", (form, store) -> {
            JsonObject row = store.find("purchases", "PjcgID", form.get("PjcgID"));
            if (row == null || store.find("users", "UserId", form.get("UserId")) == null) {
                return fail(2, "采购申请不存在");
            }
            JsonObject reply = purchase(store, row);
            reply.addProperty("status", 0);
            JsonArray pics = new JsonArray();
            for (String id : text(row, "ImgGuids").split(",")) {
                if (!id.isEmpty()) {
                    JsonObject pic = new JsonObject();
                    pic.addProperty("PicGuidID", id);
                    pic.addProperty("PicURL", id.startsWith("http") ? id : "");
                    pics.add(pic);
                }
            }
            reply.add("PicList", pics);
            return reply;
        });
        routes.put("/apiv4/AddPjcg.ashx", (form, store) -> {
            JsonObject user = store.find("users", "UserId", form.get("UserId"));
            JsonObject lift = store.find("lifts", "LiftID", form.get("LiftID"));
            if (user == null || lift == null) {
                return fail(1, user == null ? "用户不存在" : "电梯不存在");
            }
            if (form.get("PartName") == null || form.get("PartName").isEmpty() || form.get("CgType") == null || form.get("CgType").isEmpty()) {
                return fail(2, "请输入配件名称");
            }
            int count;
            try {
                count = Integer.parseInt(form.getOrDefault("PartCount", ""));
            } catch (NumberFormatException e) {
                count = 0;
            }
            if (count < 1) {
                return fail(3, "配件数量错误");
            }
            JsonObject row = new JsonObject();
            row.addProperty("PjcgID", "pjcg-" + UUID.randomUUID());
            row.addProperty("LiftID", text(lift, "LiftID"));
            row.addProperty("GzGuid", form.getOrDefault("GzGuid", ""));
            row.addProperty("State", 0);
            row.addProperty("PartName", form.get("PartName"));
            row.addProperty("PartCS", form.getOrDefault("PartBrand", ""));
            row.addProperty("PartModel", form.getOrDefault("PartModel", ""));
            row.addProperty("PartCount", String.valueOf(count));
            row.addProperty("PjRemark", form.getOrDefault("Remark", ""));
            row.addProperty("CgType", form.get("CgType"));
            row.addProperty("SpRemark", "");
            row.addProperty("FqUserID", text(user, "UserId"));
            row.addProperty("CreateTime", now());
            row.addProperty("ImgGuids", form.getOrDefault("ImgGuids", ""));
            store.table("purchases").add(row);
            return ok();
        });
    }

    /**
     * Handling an S-level warning (ErrorSWarnOfLiftFragment): BzType 1 turns it into a repair of
     * its lift, 0 keeps the note typed with it; a handled one is refused.
     */
    private static JsonObject warning(Store store, Map<String, String> form, JsonObject user) {
        JsonObject row = store.find("warnings", "GzGuid", form.get("GzGuid"));
        if (row == null) {
            return fail(2, "报障不存在");
        }
        if ("1".equals(text(row, "HasDone"))) {
            return fail(3, "该预警已处理");
        }
        if (!"0".equals(form.get("BzType")) && !"1".equals(form.get("BzType"))) {
            return fail(4, "处理类型错误");
        }
        boolean repair = "1".equals(form.get("BzType"));
        row.addProperty("HasDone", 1);
        row.addProperty("DoneRemark", repair ? "转维修单" : "误报");
        row.addProperty("DoneUser", text(user, "UserName"));
        row.addProperty("DoneNote", form.getOrDefault("Remark", ""));
        if (repair && store.find("lifts", "LiftID", text(row, "LiftID")) != null) {
            JsonObject order = newRow(text(row, "LiftID"), "repair", "waiting", "S级预警", "", text(row, "GzMean").isEmpty() ? "S级预警" : text(row, "GzMean"));
            order.addProperty("GzRank", "S");
            order.addProperty("GzTitle", "S级预警");
            order.addProperty("WbyNames", text(user, "UserName"));
            order.addProperty("DoneRemark", "转维修单");
            order.addProperty("ReceiveTime", now());
            store.table("repairs").add(order);
        }
        return ok();
    }

    /** The rows of "repairs" that pass, newest first. */
    private static List<JsonObject> rows(Store store, Predicate<JsonObject> test) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : store.table("repairs")) {
            if (test.test(element.getAsJsonObject())) {
                found.add(element.getAsJsonObject());
            }
        }
        found.sort((a, b) -> text(b, "GzTime").compareTo(text(a, "GzTime")));
        return found;
    }

    /** Whether the row's lift is in the project (an empty project: any project). */
    private static boolean inProject(Store store, JsonObject row, String yzGuid) {
        JsonObject lift = store.find("lifts", "LiftID", text(row, "LiftID"));
        return lift != null && (yzGuid == null || yzGuid.isEmpty() || yzGuid.equals(text(lift, "YzGuid")));
    }

    /** A page of repair rows, each with its lift's fields, under the given list name. */
    private static JsonObject page(Store store, List<JsonObject> rows, String pageNum, String pageSize, String name) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject row : rows) {
            items.add(withLift(store, row));
        }
        return pageOf(items, pageNum, pageSize, name);
    }

    static JsonObject pageOf(List<JsonObject> items, String pageNum, String pageSize, String name) {
        int num = Math.max(1, parse(pageNum, 1));
        int size = Math.max(1, parse(pageSize, 15));
        JsonArray page = new JsonArray();
        for (int i = (num - 1) * size; i < Math.min(items.size(), num * size); i++) {
            items.get(i).addProperty("rowId", i + 1);
            page.add(items.get(i));
        }
        JsonObject reply = ok();
        reply.addProperty("HasMore", items.size() > num * size);
        reply.add(name, page);
        return reply;
    }

    private static int parse(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** A copy of the row with its lift's and project's fields. */
    private static JsonObject withLift(Store store, JsonObject row) {
        JsonObject item = row.deepCopy();
        JsonObject lift = store.find("lifts", "LiftID", text(row, "LiftID"));
        JsonObject project = store.find("projects", "YzGuid", text(lift, "YzGuid"));
        item.add("Address", lift.get("Address"));
        item.add("InternalNum", lift.get("InternalNum"));
        item.add("RegisterCode", lift.get("RegisterCode"));
        item.addProperty("LiftAddress", text(lift, "Address") + text(lift, "InternalNum"));
        item.addProperty("LiftType", text(lift, "LiftType"));
        item.add("WatchDevice", lift.get("WatchDevice"));
        item.add("YzGuid", lift.get("YzGuid"));
        item.add("YzName", project == null ? null : project.get("YzName"));
        item.addProperty("WbUnitName", "宏达电梯维保有限公司");
        return item;
    }

    /** One fault, repair or overhaul with its photos, parts and signature list. */
    private static JsonObject detail(Store store, String userId, String gzGuid) {
        JsonObject row = store.find("repairs", "GzGuid", gzGuid);
        if (store.find("users", "UserId", userId) == null) {
            return fail(1, "用户不存在");
        }
        if (row == null) {
            return fail(2, "维修单不存在");
        }
        JsonObject reply = withLift(store, row);
        reply.addProperty("status", 0);
        reply.addProperty("HasDone", !"fault".equals(text(row, "Stage")));
        reply.addProperty("IsFinished", "done".equals(text(row, "Stage")) ? 1 : 0);
        reply.addProperty("WbUserNames", text(row, "WbyNames"));
        reply.addProperty("WXJG", "done".equals(text(row, "Stage")) ? "已完成" : "未完成");
        reply.add("PicList", pics(store, row));
        reply.add("PjList", parts(store, gzGuid));
        reply.add("QmList", new JsonArray());
        return reply;
    }

    /** The photos of a repair: uploads by id (AddPic's rows) or BOS addresses as given. */
    private static JsonArray pics(Store store, JsonObject row) {
        JsonArray pics = new JsonArray();
        if (row.has("WxPicIds")) {
            for (JsonElement id : row.getAsJsonArray("WxPicIds")) {
                JsonObject pic = new JsonObject();
                JsonObject stored = store.find("pics", "PicGuidID", id.getAsString());
                pic.addProperty("PicGuidID", id.getAsString());
                pic.addProperty("PicURL", stored != null ? text(stored, "PicUrl") : id.getAsString());
                pics.add(pic);
            }
        }
        return pics;
    }

    /** The parts bought for a repair (its passed purchases). */
    private static JsonArray parts(Store store, String gzGuid) {
        JsonArray parts = new JsonArray();
        for (JsonObject row : store.where("purchases", "GzGuid", gzGuid)) {
            if ("1".equals(text(row, "State"))) {
                JsonObject part = new JsonObject();
                for (String field : new String[]{"PartName", "PartModel", "PjRemark", "PartCount", "PartCS"}) {
                    part.add(field, row.get(field));
                }
                parts.add(part);
            }
        }
        return parts;
    }

    private static JsonObject purchase(Store store, JsonObject row) {
        JsonObject item = withLift(store, row);
        JsonObject user = store.find("users", "UserId", text(row, "FqUserID"));
        item.addProperty("FqUserName", user == null ? "" : text(user, "UserName"));
        return item;
    }

    private static JsonObject names(Store store, String userId, String table, String name) {
        if (store.find("users", "UserId", userId) == null) {
            return fail(1, "用户不存在");
        }
        JsonArray names = new JsonArray();
        for (JsonElement row : store.table(table)) {
            names.add(row.getAsJsonObject().get("Name"));
        }
        JsonObject reply = ok();
        reply.add(name, names);
        return reply;
    }

    private static JsonObject add(Store store, Map<String, String> form, String stage, String kind) {
        JsonObject user = store.find("users", "UserId", form.get("UserId"));
        if (user == null || store.find("lifts", "LiftID", form.get("LiftID")) == null) {
            return fail(1, user == null ? "用户不存在" : "电梯不存在");
        }
        if (kind == null || kind.isEmpty() || form.get("GzRemark") == null || form.get("GzRemark").isEmpty()) {
            return fail(2, "请填写故障类型和描述");
        }
        JsonObject row = newRow(form.get("LiftID"), "repair", stage, kind, "", form.get("GzRemark"));
        if ("fault".equals(stage)) {
            row.addProperty("GzResourceType", "0");
            row.addProperty("GzResource", "人工报障");
        }
        if (form.get("GzTime") != null && !form.get("GzTime").isEmpty()) {
            row.addProperty("GzTime", form.get("GzTime"));
        }
        if ("waiting".equals(stage)) {
            row.addProperty("WbyNames", text(user, "UserName"));
            row.addProperty("DoneRemark", "转维修单");
            row.addProperty("ReceiveTime", now());
        }
        store.table("repairs").add(row);
        JsonObject reply = ok();
        reply.add("id", row.get("GzGuid"));
        return reply;
    }

    private static JsonObject newRow(String liftId, String kind, String stage, String gzType, String gzClass, String remark) {
        JsonObject row = new JsonObject();
        row.addProperty("GzGuid", "gz-" + UUID.randomUUID());
        row.addProperty("LiftID", liftId);
        row.addProperty("Kind", kind);
        row.addProperty("Stage", stage);
        row.addProperty("GzResourceType", "");
        row.addProperty("GzResource", "");
        row.addProperty("GzCode", "");
        row.addProperty("GzTime", now());
        row.addProperty("GzType", gzType);
        row.addProperty("GzClass", gzClass);
        row.addProperty("GzRemark", remark);
        row.addProperty("GzTitle", "人工报障");
        row.addProperty("GzRank", "");
        row.addProperty("WbyNames", "");
        row.addProperty("DoneRemark", "");
        row.addProperty("HasView", false);
        return row;
    }

    private static JsonObject step(String name, String time) {
        JsonObject step = new JsonObject();
        step.addProperty("Name", name);
        step.addProperty("Time", time);
        return step;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }

    private RepairRoutes() {
    }
}

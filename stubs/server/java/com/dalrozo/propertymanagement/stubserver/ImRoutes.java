// Part of the back-end stand-in: the project groups' messages, tasks and announcements.
package com.dalrozo.propertymanagement.stubserver;

import static com.dalrozo.propertymanagement.stubserver.StubServer.fail;
import static com.dalrozo.propertymanagement.stubserver.StubServer.ok;
import static com.dalrozo.propertymanagement.stubserver.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class ImRoutes {
    /** MessageResultItem's field names and their one-letter JSON names. */
    private static final String[][] WIRE = {{"YzName", "D"}, {"YzGuid", "B"}, {"Id", "I"}, {"LocalId", "M"}, {"Type", "T"},
            {"text", "C"}, {"mediaUrl", "U"}, {"time", "S"}, {"extra", "E"}, {"sender", "F"}, {"senderName", "X"},
            {"senderHeadUrl", "K"}, {"deadTimeDis", "L"}, {"over", "Y"}, {"deadLine", "N"}, {"title", "H"}};
    /** Message kinds from 5 on are tasks (5 maintenance, 6 repair, 7 inspection); 8 is an announcement. */
    private static final int FIRST_TASK = 5;
    private static final int ANNOUNCEMENT = 8;
    private static final String DEADLINE = "yyyy-MM-dd HH:mm";

    static void register(Map<String, StubServer.Route> routes) {
        // Messages of the user's project groups after TimeStamp (Direction 1, oldest first) or
        // before it (newest first); Type 0 is every kind; Type 2 is the tasks addressed to the user
        // that the user has not read yet (the sign-in task pop-up); paged.
        routes.put("/apiv4/GetMessage.ashx", (form, store) -> {
            JsonObject user = store.find("users", "UserId", form.get("UserID"));
            if (user == null) {
                return fail(1, "用户不存在");
            }
            if (missing(form, "TimeStamp", "Direction", "Type", "PageNum", "PageSize")) {
                return fail(2, "参数不全");
            }
            String userId = text(user, "UserId");
            long stamp = Long.parseLong(form.get("TimeStamp"));
            boolean forward = "1".equals(form.get("Direction"));
            boolean unreadTasks = "2".equals(form.get("Type"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement row : store.table("messages")) {
                JsonObject message = row.getAsJsonObject();
                long time = message.get("time").getAsLong();
                if (member(store, text(message, "YzGuid"), userId) && (forward ? time > stamp : time < stamp)
                        && (!unreadTasks || addressedUnread(store, message, userId))) {
                    found.add(message);
                }
            }
            found.sort((a, b) -> Long.compare(a.get("time").getAsLong(), b.get("time").getAsLong()) * (forward ? 1 : -1));
            int size = Integer.parseInt(form.get("PageSize"));
            int from = (Integer.parseInt(form.get("PageNum")) - 1) * size;
            JsonArray data = new JsonArray();
            for (JsonObject message : found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()))) {
                JsonObject full = message.deepCopy();
                full.add("YzName", store.find("projects", "YzGuid", text(message, "YzGuid")).get("YzName"));
                JsonObject sender = store.find("users", "UserId", text(message, "sender"));
                full.add("senderName", sender.get("UserName"));
                full.add("senderHeadUrl", sender.get("UserPic"));
                long left = minutesLeft(text(message, "deadLine"));
                full.addProperty("deadTimeDis", String.valueOf(Math.max(left, 0)));
                full.addProperty("over", left < 0 ? 1 : 0);
                JsonObject item = new JsonObject();
                for (String[] names : WIRE) {
                    if (full.has(names[0])) {
                        item.add(names[1], full.get(names[0]));
                    }
                }
                data.add(item);
            }
            JsonObject reply = ok();
            reply.add("Data", data);
            return reply;
        });
        // A message to a group the sender is in; Content is the JSON of SendMessageRequest's bean.
        routes.put("/apiv4/SendMessage.ashx", (form, store) -> {
            if (!member(store, form.get("YzGuid"), form.get("UserID"))) {
                return fail(1, "不在该群组中，无法发送");
            }
            if (missing(form, "Content")) {
                return fail(2, "消息内容为空");
            }
            JsonObject content = JsonParser.parseString(form.get("Content")).getAsJsonObject();
            if (text(content, "Text").trim().isEmpty() && text(content, "ContentId").isEmpty()) {
                return fail(2, "消息内容为空");
            }
            JsonObject message = newMessage(store, form, content.get("Type").getAsInt(), text(content, "Text"));
            message.addProperty("LocalId", text(content, "ID"));
            message.addProperty("mediaUrl", text(content, "ContentId"));
            message.addProperty("extra", content.has("MediaExtra") ? content.get("MediaExtra").toString() : "");
            return ok();
        });
        // The task kinds a task can be given.
        routes.put("/apiv4/GetTaskType.ashx", (form, store) -> {
            if (store.find("users", "UserId", form.get("UserID")) == null) {
                return fail(1, "用户不存在");
            }
            JsonObject reply = ok();
            reply.add("Type", store.table("taskTypes"));
            return reply;
        });
        // The members of a group the user is in.
        routes.put("/apiv4/GetGroupPerson.ashx", (form, store) -> {
            JsonObject project = store.find("projects", "YzGuid", form.get("YzGuid"));
            if (project == null || !member(store, form.get("YzGuid"), form.get("UserID"))) {
                return fail(1, "群组不存在");
            }
            JsonArray persons = new JsonArray();
            for (JsonElement id : project.getAsJsonArray("Members")) {
                JsonObject user = store.find("users", "UserId", id.getAsString());
                JsonObject person = new JsonObject();
                person.add("UserID", user.get("UserId"));
                person.add("UserName", user.get("UserName"));
                person.add("UserPic", user.get("UserPic"));
                person.add("RoleName", user.get("RoleName"));
                person.add("TelePhone", user.get("Telephone"));
                persons.add(person);
            }
            JsonObject reply = ok();
            reply.add("PersonList", persons);
            return reply;
        });
        // A task for the chosen members: Task is {Content, Type, Deadline (seconds), Jobers "id,id", PicId, Extra}.
        routes.put("/apiv4/NewTask.ashx", (form, store) -> {
            if (!member(store, form.get("YzGuid"), form.get("UserID")) || form.get("Task") == null) {
                return fail(1, "不在该群组中");
            }
            JsonObject task = JsonParser.parseString(form.get("Task")).getAsJsonObject();
            JsonObject type = null;
            for (JsonElement row : store.table("taskTypes")) {
                if (text(row.getAsJsonObject(), "TypeId").equals(text(task, "Type"))) {
                    type = row.getAsJsonObject();
                }
            }
            JsonArray jobers = new JsonArray();
            for (String id : text(task, "Jobers").split(",")) {
                if (!id.isEmpty() && member(store, form.get("YzGuid"), id)) {
                    jobers.add(id);
                }
            }
            if (type == null || text(task, "Content").trim().isEmpty() || jobers.size() == 0 || text(task, "Deadline").isEmpty()) {
                return fail(2, "任务类型、内容、执行人和期限都要填写");
            }
            JsonObject message = newMessage(store, form, type.get("TypeId").getAsInt(), text(task, "Content"));
            message.add("TypeName", type.get("TypeName"));
            message.add("Jobers", jobers);
            message.addProperty("PicUrl", text(task, "PicId"));
            message.addProperty("extra", text(task, "Extra"));
            message.addProperty("deadLine", new SimpleDateFormat(DEADLINE).format(new Date(Long.parseLong(text(task, "Deadline")) * 1000)));
            return ok();
        });
        // An announcement to the whole group: Announcement is {Title, Content, PicId}.
        routes.put("/apiv4/NewAnnouncement.ashx", (form, store) -> {
            if (!member(store, form.get("YzGuid"), form.get("UserID")) || form.get("Announcement") == null) {
                return fail(1, "不在该群组中");
            }
            JsonObject announcement = JsonParser.parseString(form.get("Announcement")).getAsJsonObject();
            if (text(announcement, "Title").trim().isEmpty() || text(announcement, "Content").trim().isEmpty()) {
                return fail(2, "标题和内容都要填写");
            }
            JsonObject message = newMessage(store, form, ANNOUNCEMENT, text(announcement, "Content"));
            message.addProperty("title", text(announcement, "Title"));
            message.addProperty("PicUrl", text(announcement, "PicId"));
            return ok();
        });
        routes.put("/apiv4/TaskDetail.ashx", (form, store) -> {
            JsonObject task = visible(store, form.get("TaskID"), form.get("UserID"));
            if (task == null || task.get("Type").getAsInt() < FIRST_TASK || task.get("Type").getAsInt() >= ANNOUNCEMENT) {
                return fail(1, "任务不存在");
            }
            JsonObject reply = detail(store, task);
            reply.add("Type", task.get("TypeName"));
            reply.add("Deadline", task.get("deadLine"));
            JsonArray jobers = new JsonArray();
            for (JsonElement id : task.getAsJsonArray("Jobers")) {
                JsonObject user = store.find("users", "UserId", id.getAsString());
                JsonObject person = new JsonObject();
                person.add("UserID", user.get("UserId"));
                person.add("UserName", user.get("UserName"));
                person.add("UserPic", user.get("UserPic"));
                jobers.add(person);
            }
            reply.add("Jobers", jobers);
            return reply;
        });
        routes.put("/apiv4/AnnouncementDetail.ashx", (form, store) -> {
            JsonObject announcement = visible(store, form.get("AnnouncementID"), form.get("UserID"));
            if (announcement == null || announcement.get("Type").getAsInt() != ANNOUNCEMENT) {
                return fail(1, "公告不存在");
            }
            JsonObject reply = detail(store, announcement);
            reply.add("Title", announcement.get("title"));
            return reply;
        });
        // The user has read a task or announcement: the notice check leaves a read task out from now on.
        routes.put("/apiv4/SendHasRead.ashx", (form, store) -> {
            JsonObject message = visible(store, form.get("DataID"), form.get("UserID"));
            if (message == null) {
                return fail(1, "消息不存在");
            }
            if (!message.has("ReadBy")) {
                message.add("ReadBy", new JsonArray());
            }
            if (!message.getAsJsonArray("ReadBy").contains(new JsonPrimitive(form.get("UserID")))) {
                message.getAsJsonArray("ReadBy").add(form.get("UserID"));
            }
            return ok();
        });
    }

    private static boolean missing(Map<String, String> form, String... fields) {
        for (String field : fields) {
            if (form.get(field) == null || form.get(field).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static boolean member(Store store, String yzGuid, String userId) {
        JsonObject project = store.find("projects", "YzGuid", yzGuid);
        return project != null && userId != null && project.getAsJsonArray("Members").contains(new JsonPrimitive(userId));
    }

    /** A task for the user, sent by someone else and not yet read. */
    private static boolean addressedUnread(Store store, JsonObject message, String userId) {
        int type = message.get("Type").getAsInt();
        JsonPrimitive id = new JsonPrimitive(userId);
        boolean addressed = type >= FIRST_TASK && type < ANNOUNCEMENT && message.getAsJsonArray("Jobers").contains(id);
        return addressed && !text(message, "sender").equals(userId)
                && !(message.has("ReadBy") && message.getAsJsonArray("ReadBy").contains(id));
    }

    /** The message with this id in a group of the user, or null. */
    private static JsonObject visible(Store store, String id, String userId) {
        JsonObject message = store.find("messages", "Id", id);
        return message != null && member(store, text(message, "YzGuid"), userId) ? message : null;
    }

    private static JsonObject newMessage(Store store, Map<String, String> form, int type, String text) {
        JsonObject message = new JsonObject();
        int next = store.table("messages").size() + 1;
        while (store.find("messages", "Id", "m-" + next) != null) {
            next++;
        }
        message.addProperty("Id", "m-" + next);
        message.addProperty("LocalId", "");
        message.addProperty("YzGuid", form.get("YzGuid"));
        message.addProperty("Type", type);
        message.addProperty("text", text);
        message.addProperty("mediaUrl", "");
        message.addProperty("time", System.currentTimeMillis());
        message.addProperty("extra", "");
        message.addProperty("sender", form.get("UserID"));
        message.addProperty("deadLine", "");
        message.addProperty("title", "");
        store.table("messages").add(message);
        return message;
    }

    private static JsonObject detail(Store store, JsonObject message) {
        JsonObject sender = store.find("users", "UserId", text(message, "sender"));
        JsonObject reply = ok();
        reply.add("Content", message.get("text"));
        reply.add("CreateUserName", sender.get("UserName"));
        reply.add("CreateUserPic", sender.get("UserPic"));
        reply.addProperty("CreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(message.get("time").getAsLong())));
        reply.addProperty("PicUrl", text(message, "PicUrl"));
        return reply;
    }

    /** Minutes until a deadline ("yyyy-MM-dd HH:mm"), negative once it has passed; none: 0. */
    private static long minutesLeft(String deadLine) {
        if (deadLine.isEmpty()) {
            return 0;
        }
        try {
            return (new SimpleDateFormat(DEADLINE).parse(deadLine).getTime() - System.currentTimeMillis()) / 60000;
        } catch (ParseException e) {
            return 0;
        }
    }

    private ImRoutes() {
    }
}

// Part of the back-end stand-in: sign-in, registration (SMS codes, leader), password recovery, the
// user's own record, pictures and feedback.
package com.dalrozo.propertymanagement.stubserver;

import static com.dalrozo.propertymanagement.stubserver.StubServer.fail;
import static com.dalrozo.propertymanagement.stubserver.StubServer.ok;
import static com.dalrozo.propertymanagement.stubserver.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

final class UserRoutes {
    /** Status of a sign-in whose account still waits for its leader's approval. */
    static final int NOT_VERIFIED = 5;
    /** RoleType of a maintenance company's leader. */
    static final int LEADER = 2;
    /** SendAppSms Types: a code for registering, one for setting a new password. */
    static final String REGISTER = "1";
    static final String FIND_PASSWORD = "2";

    static void register(Map<String, StubServer.Route> routes) {
        routes.put("/apiv4/UserLogin.ashx", (form, store) -> {
            JsonObject user = store.find("users", "Telephone", form.get("Telephone"));
            if (user == null || !text(user, "Password").equals(form.get("Password"))) {
                return fail(1, "手机号或密码错误");
            }
            JsonObject reply = user.get("Verified").getAsBoolean() ? ok() : fail(NOT_VERIFIED, "账号正在等待审核");
            for (String field : new String[]{"UserId", "UserName", "NickName", "RoleType", "RoleName", "Dzqm", "UserPic",
                    "isBos", "bucket", "Fkqq", "FkQQKey", "YzGuid"}) {
                reply.add(field, user.get(field));
            }
            JsonObject project = store.find("projects", "YzGuid", text(user, "YzGuid"));
            if (project != null) {
                reply.add("YzName", project.get("YzName"));
                reply.add("yzAddress", project.get("yzAddress"));
                reply.addProperty("LiftCount", String.valueOf(store.where("lifts", "YzGuid", text(user, "YzGuid")).size()));
            }
            return reply;
        });
        routes.put("/apiv4/GetUserInfo.ashx", (form, store) -> {
            JsonObject user = store.find("users", "UserId", form.get("UserID"));
            if (user == null) {
                return fail(1, "用户不存在");
            }
            JsonObject reply = ok();
            reply.add("UserID", user.get("UserId"));
            for (String field : new String[]{"RoleName", "UnitName", "UnitID", "UserName", "NickName", "Dzqm", "UserPic", "IdNumber"}) {
                reply.add(field, user.get(field));
            }
            return reply;
        });
        routes.put("/apiv4/GetMyLeader.ashx", (form, store) -> {
            JsonObject user = store.find("users", "UserId", form.get("UserID"));
            if (user == null) {
                return fail(1, "用户不存在");
            }
            JsonObject leader = store.find("users", "UserId", text(user, "LeaderID"));
            JsonObject reply = ok();
            reply.addProperty("LeaderTel", leader == null ? "" : text(leader, "Telephone"));
            return reply;
        });
        routes.put("/apiv4/SendAppSms.ashx", (form, store) -> {
            String phone = form.get("Telephone"), type = form.get("Type");
            if (empty(phone) || empty(type)) {
                return fail(1, "缺少手机号或类型");
            }
            boolean registered = store.find("users", "Telephone", phone) != null;
            if (REGISTER.equals(type) && registered) {
                return fail(1, "该手机号已注册");
            }
            if (!REGISTER.equals(type) && !registered) {
                return fail(1, "该手机号未注册");
            }
            takeCode(store, phone, type, null);
            JsonObject sms = new JsonObject();
            sms.addProperty("Telephone", phone);
            sms.addProperty("Type", type);
            sms.addProperty("Code", String.format("%06d", new Random().nextInt(1000000)));
            store.table("smsCodes").add(sms);
            return ok();
        });
        routes.put("/apiv4/UserRegister.ashx", (form, store) -> {
            String phone = form.get("Telephone"), password = form.get("Password");
            if (empty(phone) || empty(password) || empty(form.get("Smscode"))) {
                return fail(1, "手机号、密码和验证码不能为空");
            }
            if (store.find("users", "Telephone", phone) != null) {
                return fail(1, "该手机号已注册");
            }
            if (!takeCode(store, phone, REGISTER, form.get("Smscode"))) {
                return fail(1, "验证码错误");
            }
            JsonObject user = new JsonObject();
            user.addProperty("UserId", UUID.randomUUID().toString());
            user.addProperty("Telephone", phone);
            user.addProperty("Password", password);
            for (String field : new String[]{"UserName", "NickName", "YzGuid", "UnitID", "UnitName", "IdNumber", "Dzqm",
                    "UserPic", "Fkqq", "FkQQKey", "LeaderID"}) {
                user.addProperty(field, "");
            }
            user.addProperty("RoleType", 3);
            user.addProperty("RoleName", "维保人员");
            user.addProperty("Verified", false);
            user.addProperty("isBos", 1);
            user.addProperty("bucket", "dalrozo-app");
            store.table("users").add(user);
            JsonObject reply = ok();
            reply.add("UserID", user.get("UserId"));
            return reply;
        });
        routes.put("/apiv4/GetRegWbLeaderList.ashx", (form, store) -> {
            // the leaders of the maintenance company of the person with this number
            JsonObject known = store.find("users", "Telephone", form.get("Telephone"));
            JsonArray list = new JsonArray();
            if (known != null) {
                for (JsonObject user : store.where("users", "UnitID", text(known, "UnitID"))) {
                    if (user.get("RoleType").getAsInt() == LEADER) {
                        JsonObject item = new JsonObject();
                        item.add("LeaderName", user.get("UserName"));
                        item.add("Telephone", user.get("Telephone"));
                        item.add("LoginID", user.get("Telephone"));
                        item.add("LeaderID", user.get("UserId"));
                        list.add(item);
                    }
                }
            }
            JsonObject reply = ok();
            reply.add("list", list);
            return reply;
        });
        routes.put("/apiv4/SetMyLeader.ashx", (form, store) -> {
            JsonObject user = store.find("users", "UserId", form.get("UserId"));
            JsonObject leader = store.find("users", "UserId", form.get("LeaderID"));
            if (user == null || leader == null || leader.get("RoleType").getAsInt() != LEADER) {
                return fail(1, user == null ? "用户不存在" : "领导不存在");
            }
            if (empty(form.get("UserName"))) {
                return fail(1, "姓名不能为空");
            }
            user.addProperty("UserName", form.get("UserName"));
            user.add("LeaderID", leader.get("UserId"));
            user.add("UnitID", leader.get("UnitID"));
            user.add("UnitName", leader.get("UnitName"));
            return ok();
        });
        routes.put("/apiv4/FindPwd.ashx", (form, store) -> {
            JsonObject user = store.find("users", "Telephone", form.get("Tel"));
            if (user == null || empty(form.get("Pwd"))) {
                return fail(1, user == null ? "该手机号未注册" : "密码不能为空");
            }
            if (!takeCode(store, form.get("Tel"), FIND_PASSWORD, form.get("Smscode"))) {
                return fail(1, "验证码错误");
            }
            user.addProperty("Password", form.get("Pwd"));
            return ok();
        });
        routes.put("/apiv4/UpdateUserInfo.ashx", (form, store) -> {
            JsonObject user = store.find("users", "UserId", form.get("UserID"));
            if (user == null) {
                return fail(1, "用户不存在");
            }
            if (empty(form.get("UserName"))) {
                return fail(1, "姓名不能为空");
            }
            // UserPic is the id of an uploaded picture; fields left out stay as they are
            String pic = form.get("UserPic");
            JsonObject picture = empty(pic) ? null : store.find("pics", "PicGuidID", pic);
            if (!empty(pic) && picture == null) {
                return fail(1, "图片不存在");
            }
            for (String field : new String[]{"UserName", "NickName", "IdNumber", "Dzqm"}) {
                if (form.get(field) != null) {
                    user.addProperty(field, form.get(field));
                }
            }
            if (picture != null) {
                user.add("UserPic", picture.get("PicUrl"));
            }
            return ok();
        });
        routes.put("/apiv2/AddPic.ashx", (form, store) -> {
            // the file itself (multipart "Photo") or the address it was uploaded to (BOS "FileUrl")
            String url = form.containsKey("Photo") ? form.get("Photo") : form.get("FileUrl");
            if (empty(url) || empty(form.get("Type"))) {
                return fail(1, "缺少图片或类型");
            }
            JsonObject picture = new JsonObject();
            picture.addProperty("PicGuidID", UUID.randomUUID().toString());
            picture.addProperty("Type", form.get("Type"));
            picture.addProperty("PicUrl", url);
            store.table("pics").add(picture);
            JsonObject reply = ok();
            reply.add("picGuidID", picture.get("PicGuidID"));
            reply.add("picUrl", picture.get("PicUrl"));
            return reply;
        });
        routes.put("/apiv4/AddOpinion.ashx", (form, store) -> {
            if (store.find("users", "UserId", form.get("UserId")) == null) {
                return fail(1, "用户不存在");
            }
            if (empty(form.get("Content"))) {
                return fail(1, "内容不能为空");
            }
            JsonArray links = new JsonArray();
            for (String id : String.valueOf(form.get("PicList")).split(",")) {
                if (!empty(id.trim()) && !"null".equals(id)) {
                    JsonObject picture = store.find("pics", "PicGuidID", id.trim());
                    if (picture == null) {
                        return fail(1, "图片不存在");
                    }
                    links.add(picture.get("PicUrl"));
                }
            }
            JsonObject opinion = new JsonObject();
            opinion.addProperty("OpinionID", UUID.randomUUID().toString());
            for (String field : new String[]{"UserId", "Title", "Content", "Link"}) {
                opinion.addProperty(field, form.get(field));
            }
            opinion.add("PicUrls", links);
            store.table("opinions").add(opinion);
            return ok();
        });
    }

    private static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * True when the code was sent to the phone for this use, which uses it up; a null code removes
     * the codes sent before (a new one replaces them).
     */
    private static boolean takeCode(Store store, String phone, String type, String code) {
        for (Iterator<JsonElement> it = store.table("smsCodes").iterator(); it.hasNext(); ) {
            JsonObject sms = it.next().getAsJsonObject();
            if (text(sms, "Telephone").equals(phone) && text(sms, "Type").equals(type)
                    && (code == null || text(sms, "Code").equals(code))) {
                it.remove();
                if (code != null) {
                    return true;
                }
            }
        }
        return false;
    }

    private UserRoutes() {
    }
}

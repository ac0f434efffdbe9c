// Part of the back-end stand-in: sign-in and the user's own record.
package com.dalrozo.propertymanagement.stubserver;

import static com.dalrozo.propertymanagement.stubserver.StubServer.fail;
import static com.dalrozo.propertymanagement.stubserver.StubServer.ok;
import static com.dalrozo.propertymanagement.stubserver.Store.text;

import com.google.gson.JsonObject;

import java.util.Map;

final class UserRoutes {
    /** Status of a sign-in whose account still waits for its leader's approval. */
    static final int NOT_VERIFIED = 5;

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
    }

    private UserRoutes() {
    }
}

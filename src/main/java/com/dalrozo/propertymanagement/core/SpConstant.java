/*
 * Enumerates string keys for stored user and project values; each constant holds a string equal to
 * its own identifier, returned by getName.
 */
package com.dalrozo.propertymanagement.core;

public enum SpConstant {
    username("username"),
    realname("realname"),
    password("password"),
    nickName("nickName"),
    UserId("UserId"),
    UserPic("UserPic"),
    RoleType("RoleType"),
    Dzqm("Dzqm"),
    IsBOs("IsBOs"),
    Bucket("Bucket"),
    ProjectInfo("ProjectInfo"),
    UserInfo("UserInfo"),
    UserInfoReal("UserInfoReal"),
    notifyInfo("notifyInfo"),

    shenwangappid("shenwangappid"),
    shenwangLastappid("shenwangLastappid"),
    RoleName("RoleName"),
    Fkqq("Fkqq"),
    FkQQKey("FkQQKey"),

    TEMPPHOTOFILE("TEMPPHOTOFILE");



    SpConstant(String name) {
        this.name = name;
    }

    /**
     * Kept apart from the identifier, so renaming a constant without its string leaves the key
     * text unchanged.
     */
    private String name;

    public String getName() {
        return name;
    }
}

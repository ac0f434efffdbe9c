// Stand-in for EaseUI's com.hyphenate.easeui.domain.EaseUser: a chat user's id, avatar and nickname.
package com.hyphenate.easeui.domain;

public class EaseUser {
    private final String username;
    private String avatar;
    private String nickname;

    public EaseUser(String username) {
        this.username = username;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }
}

// Stand-in for the JMessage SDK's cn.jpush.im.android.api.model.UserInfo: the signed-in IM user.
package cn.jpush.im.android.api.model;

public class UserInfo {
    private final String userName;

    public UserInfo(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}

/*
 * Holds one chat user's record: a numeric id plus string user id, user name, nickname and picture,
 * with getters, setters and two constructors. Identity depends on userId alone, since equals and
 * hashCode both use only that field. Two instances with different id or names but the same userId
 * therefore count as one element in a set or one map key.
 */
package com.dalrozo.propertymanagement.database.tablebeans;

public class TableIMUser {
    private Long id;
    private String userId;
    private String userName;
    private String nickName;
    private String createrPic;

    public String getCreaterPic() {
        return createrPic;
    }

    public void setCreaterPic(String createrPic) {
        this.createrPic = createrPic;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public TableIMUser(Long id, String userId, String userName, String nickName, String createrPic) {
        this.id = id;
        this.userId = userId;
        this.userName = userName;
        this.nickName = nickName;
        this.createrPic = createrPic;
    }
    public TableIMUser() {
    }

    /**
     * 重写equals方法，只按userId判断是否相等，而不是比较对象地址
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // TableIMUser, even with the same userId.
        if (o == null || getClass() != o.getClass())
            return false;

        TableIMUser that = (TableIMUser) o;

        // A null userId on this object throws NullPointerException here, while a null userId on
        // the other object just compares unequal.
        return userId.equals(that.userId);

    }

    /**
     * 重写hashCode 与equals保持一致，只使用userId
     */
    @Override
    public int hashCode() {
        // Like equals, this needs a non-null userId.
        return userId.hashCode();
    }

}

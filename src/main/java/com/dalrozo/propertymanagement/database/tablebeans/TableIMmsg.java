/*
 * Plain mutable holder for one row of TABLE_IMMSG. TableIMmsgDao fills it through the setters in
 * readEntity and reads it through the getters in bindValues, so each field corresponds to one
 * column. The boxed id may be null, while every primitive field defaults to 0 or false until set.
 */
package com.dalrozo.propertymanagement.database.tablebeans;

/**
 * A group chat message stored for one user (userId): the server's id and time, the group
 * (yzGuid), the sender, read flag and send status, its type (0 text, 1 own task, 2 shared task,
 * 3 picture, 4 voice) with text or media url, picture size, voice length, task people, deadline
 * and title, and where a downloaded file was kept (localPath).
 */
public class TableIMmsg {
    /**
     * Null until set. The DAO's hasKey treats null as having no key, and updateKeyAfterInsert
     * fills it with the new row id.
     */
    private Long id;
    private String localId;
    private String serverId;
    /**
     * Primitive, so it defaults to 0 and maps to a NOT NULL column.
     */
    private long serverCreateTime;
    private String userId;
    private String yzGuid;
    private String senderId;
    /**
     * read and over are stored as 1 or 0 in the database.
     */
    private boolean read;
    private int status;
    /**
     * status and type are plain ints with no range check in this class, so any int value is stored
     * as given.
     */
    private int type;
    private String text;
    private String url;
    /**
     * width, high and length default to 0 when never set, and the DAO stores that 0 rather than
     * NULL.
     */
    private int width;
    private int high;
    private int length;
    private String jobers;
    private boolean over;
    private String deadLine;
    private String title;
    private String localPath;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public long getServerCreateTime() {
        return serverCreateTime;
    }

    public void setServerCreateTime(long serverCreateTime) {
        this.serverCreateTime = serverCreateTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getYzGuid() {
        return yzGuid;
    }

    public void setYzGuid(String yzGuid) {
        this.yzGuid = yzGuid;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    /**
     * Named getRead rather than isRead, and TableIMmsgDao.bindValues calls it by this name.
     */
    public boolean getRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHigh() {
        return high;
    }

    public void setHigh(int high) {
        this.high = high;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getJobers() {
        return jobers;
    }

    public void setJobers(String jobers) {
        this.jobers = jobers;
    }

    public boolean getOver() {
        return over;
    }

    public void setOver(boolean over) {
        this.over = over;
    }

    public String getDeadLine() {
        return deadLine;
    }

    public void setDeadLine(String deadLine) {
        this.deadLine = deadLine;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}

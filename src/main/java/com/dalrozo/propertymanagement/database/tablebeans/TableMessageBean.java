/*
 * Plain mutable holder for one TABLE_MESSAGE_BEAN row. TableMessageBeanDao copies each field to
 * and from its column, with id and getTime boxed so they may be null.
 */
package com.dalrozo.propertymanagement.database.tablebeans;

/**
 * A stored notification of one user: the server's message id, type, the guid it points at, its
 * JSON content, the batch time it came with (getTime) and whether it has been read.
 */
public class TableMessageBean {
    private Long id;
    private String userId;
    private String messageId;
    private String messageType;
    private String guid;
    private String time;
    private String address;
    private String content;
    /**
     * Boxed Long, so it may be null, and TableMessageBeanDao reads a NULL column back as null
     * rather than 0.
     */
    private Long getTime;
    /**
     * Primitive, so it starts false and the NOT NULL READ column always holds 1 or 0.
     */
    private boolean read;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The property is named getTime, so its getter takes the doubled name getGetTime, which the
     * DAO calls in bindValues.
     */
    public Long getGetTime() {
        return getTime;
    }

    public void setGetTime(Long getTime) {
        this.getTime = getTime;
    }

    public boolean getRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}

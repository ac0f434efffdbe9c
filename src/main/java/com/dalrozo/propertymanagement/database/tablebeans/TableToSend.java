package com.dalrozo.propertymanagement.database.tablebeans;

/**
 * An IM message being sent, by its local id: status 0 pending, 1 sent, 2 failed.
 */
public class TableToSend {
    /**
     * Null until the row is stored; the table's key.
     */
    private Long id;
    private String localId;
    /**
     * Starts at 0, so a new instance is pending until a status is set.
     */
    private int status;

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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

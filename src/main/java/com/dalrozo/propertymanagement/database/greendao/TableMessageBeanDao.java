/*
 * Maps TableMessageBean notifications to a ten-column table using the same ordinal-based column
 * layout for create, bind and read. GET_TIME is a nullable Long, so unlike READ it has no NOT NULL
 * and is read with a null check. The key is the auto-incremented _id, written back after insert.
 */
package com.dalrozo.propertymanagement.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dalrozo.propertymanagement.database.tablebeans.TableMessageBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TABLE_MESSAGE_BEAN": the notifications stored for each user.
 */
public class TableMessageBeanDao extends AbstractDao<TableMessageBean, Long> {

    public static final String TABLENAME = "TABLE_MESSAGE_BEAN";

    /**
     * Properties of entity TableMessageBean, for QueryBuilder and for the column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property MessageId = new Property(2, String.class, "messageId", false, "MESSAGE_ID");
        public final static Property MessageType = new Property(3, String.class, "messageType", false, "MESSAGE_TYPE");
        public final static Property Guid = new Property(4, String.class, "guid", false, "GUID");
        public final static Property Time = new Property(5, String.class, "time", false, "TIME");
        public final static Property Address = new Property(6, String.class, "address", false, "ADDRESS");
        public final static Property Content = new Property(7, String.class, "content", false, "CONTENT");
        /**
         * Long.class (boxed) makes GET_TIME a nullable INTEGER column, while the primitive read
         * flag below gets NOT NULL.
         */
        public final static Property GetTime = new Property(8, Long.class, "getTime", false, "GET_TIME");
        public final static Property Read = new Property(9, boolean.class, "read", false, "READ");
    }

    public TableMessageBeanDao(DaoConfig config) {
        super(config);
    }

    public TableMessageBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Passing false makes the CREATE fail if the table already exists; true turns that case
        // into a no-op.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TABLE_MESSAGE_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + //
                "\"USER_ID\" TEXT ," + //
                "\"MESSAGE_ID\" TEXT ," + //
                "\"MESSAGE_TYPE\" TEXT ," + //
                "\"GUID\" TEXT ," + //
                "\"TIME\" TEXT ," + //
                "\"ADDRESS\" TEXT ," + //
                "\"CONTENT\" TEXT ," + //
                "\"GET_TIME\" INTEGER ," + //
                "\"READ\" INTEGER NOT NULL);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TABLE_MESSAGE_BEAN\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TableMessageBean entity) {
        // Clears bindings left from the previous entity on the reused statement.
        stmt.clearBindings();
        DaoMaster.bind(stmt, 1, entity.getId());
        DaoMaster.bind(stmt, 2, entity.getUserId());
        DaoMaster.bind(stmt, 3, entity.getMessageId());
        DaoMaster.bind(stmt, 4, entity.getMessageType());
        DaoMaster.bind(stmt, 5, entity.getGuid());
        DaoMaster.bind(stmt, 6, entity.getTime());
        DaoMaster.bind(stmt, 7, entity.getAddress());
        DaoMaster.bind(stmt, 8, entity.getContent());
        // The boxed getTime goes through DaoMaster.bind like the strings; only the primitive read
        // flag at index 10 uses bindLong directly.
        DaoMaster.bind(stmt, 9, entity.getGetTime());
        // read is stored as 1L or 0L in the NOT NULL READ column.
        stmt.bindLong(10, entity.getRead() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TableMessageBean entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the _id column at offset; NULL gives a null key.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public TableMessageBean readEntity(Cursor cursor, int offset) {
        TableMessageBean entity = new TableMessageBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TableMessageBean entity, int offset) {
        // With offset 0, USER_ID is column 1, GET_TIME column 8 and READ column 9. For GET_TIME, a
        // NULL column leaves getTime null rather than 0.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMessageId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMessageType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setGuid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAddress(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setContent(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGetTime(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        // Any non-zero short becomes true, so a stored 1 reads as read and 0 as unread.
        entity.setRead(cursor.getShort(offset + 9) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(TableMessageBean entity, long rowId) {
        // Puts the new row id into the entity so it now has a key for later update or delete.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TableMessageBean entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(TableMessageBean entity) {
        // A null entity is not accepted here, unlike getKey; a null id counts as having no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class write generated row ids back into these entities.
        return true;
    }
}

/*
 * Maps TableIMmsg objects to a twenty-column table. Object-typed fields go through DaoMaster.bind
 * and are null-checked on read. Primitive fields (time, flags, status, type, sizes, length) are
 * bound with bindLong and read without null checks, matching the NOT NULL columns in createTable.
 * Bind indexes are the ordinal plus one and cursor columns the offset plus the ordinal, so
 * Properties, createTable, bindValues and readEntity must change together.
 */
package com.dalrozo.propertymanagement.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dalrozo.propertymanagement.database.tablebeans.TableIMmsg;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TABLE_IMMSG": the group chat messages stored for each user.
 */
public class TableIMmsgDao extends AbstractDao<TableIMmsg, Long> {

    public static final String TABLENAME = "TABLE_IMMSG";

    /**
     * Properties of entity TableIMmsg, for QueryBuilder and for the column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property LocalId = new Property(1, String.class, "localId", false, "LOCAL_ID");
        public final static Property ServerId = new Property(2, String.class, "serverId", false, "SERVER_ID");
        /**
         * long.class, not Long, because the entity holds a primitive. Its column is therefore NOT
         * NULL, and a message that never set the time stores 0.
         */
        public final static Property ServerCreateTime = new Property(3, long.class, "serverCreateTime", false, "SERVER_CREATE_TIME");
        public final static Property UserId = new Property(4, String.class, "userId", false, "USER_ID");
        public final static Property YzGuid = new Property(5, String.class, "yzGuid", false, "YZ_GUID");
        public final static Property SenderId = new Property(6, String.class, "senderId", false, "SENDER_ID");
        /**
         * Booleans are kept in an INTEGER column as 1 for true and 0 for false; bindValues and
         * readEntity apply that encoding.
         */
        public final static Property Read = new Property(7, boolean.class, "read", false, "READ");
        public final static Property Status = new Property(8, int.class, "status", false, "STATUS");
        public final static Property Type = new Property(9, int.class, "type", false, "TYPE");
        public final static Property Text = new Property(10, String.class, "text", false, "TEXT");
        public final static Property Url = new Property(11, String.class, "url", false, "URL");
        public final static Property Width = new Property(12, int.class, "width", false, "WIDTH");
        public final static Property High = new Property(13, int.class, "high", false, "HIGH");
        public final static Property Length = new Property(14, int.class, "length", false, "LENGTH");
        public final static Property Jobers = new Property(15, String.class, "jobers", false, "JOBERS");
        public final static Property Over = new Property(16, boolean.class, "over", false, "OVER");
        public final static Property DeadLine = new Property(17, String.class, "deadLine", false, "DEAD_LINE");
        public final static Property Title = new Property(18, String.class, "title", false, "TITLE");
        public final static Property LocalPath = new Property(19, String.class, "localPath", false, "LOCAL_PATH");
    }

    public TableIMmsgDao(DaoConfig config) {
        super(config);
    }

    public TableIMmsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here follows the Properties ordinals, from _id at 0 to LOCAL_PATH at 19.
        // Columns backed by primitives carry NOT NULL because their fields cannot be null.
        db.execSQL("CREATE TABLE " + constraint + "\"TABLE_IMMSG\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + //
                "\"LOCAL_ID\" TEXT ," + //
                "\"SERVER_ID\" TEXT ," + //
                "\"SERVER_CREATE_TIME\" INTEGER NOT NULL ," + //
                "\"USER_ID\" TEXT ," + //
                "\"YZ_GUID\" TEXT ," + //
                "\"SENDER_ID\" TEXT ," + //
                "\"READ\" INTEGER NOT NULL ," + //
                "\"STATUS\" INTEGER NOT NULL ," + //
                "\"TYPE\" INTEGER NOT NULL ," + //
                "\"TEXT\" TEXT ," + //
                "\"URL\" TEXT ," + //
                "\"WIDTH\" INTEGER NOT NULL ," + //
                "\"HIGH\" INTEGER NOT NULL ," + //
                "\"LENGTH\" INTEGER NOT NULL ," + //
                "\"JOBERS\" TEXT ," + //
                "\"OVER\" INTEGER NOT NULL ," + //
                "\"DEAD_LINE\" TEXT ," + //
                "\"TITLE\" TEXT ," + //
                "\"LOCAL_PATH\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists adds IF EXISTS, so dropping a table that is absent does not raise an SQL error.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TABLE_IMMSG\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TableIMmsg entity) {
        // Drops values left on the reused statement from the previous entity before binding all
        // twenty slots again.
        stmt.clearBindings();
        DaoMaster.bind(stmt, 1, entity.getId());
        DaoMaster.bind(stmt, 2, entity.getLocalId());
        DaoMaster.bind(stmt, 3, entity.getServerId());
        // A primitive long has no null case, so it is bound directly at index 4 (ordinal 3 plus
        // one) rather than through DaoMaster.bind.
        stmt.bindLong(4, entity.getServerCreateTime());
        DaoMaster.bind(stmt, 5, entity.getUserId());
        DaoMaster.bind(stmt, 6, entity.getYzGuid());
        DaoMaster.bind(stmt, 7, entity.getSenderId());
        // true is stored as 1L and false as 0L; the same encoding applies to OVER at index 17.
        stmt.bindLong(8, entity.getRead() ? 1L : 0L);
        stmt.bindLong(9, entity.getStatus());
        stmt.bindLong(10, entity.getType());
        DaoMaster.bind(stmt, 11, entity.getText());
        DaoMaster.bind(stmt, 12, entity.getUrl());
        stmt.bindLong(13, entity.getWidth());
        stmt.bindLong(14, entity.getHigh());
        stmt.bindLong(15, entity.getLength());
        DaoMaster.bind(stmt, 16, entity.getJobers());
        stmt.bindLong(17, entity.getOver() ? 1L : 0L);
        DaoMaster.bind(stmt, 18, entity.getDeadLine());
        DaoMaster.bind(stmt, 19, entity.getTitle());
        DaoMaster.bind(stmt, 20, entity.getLocalPath());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TableIMmsg entity) {
        // This overload wraps the raw SQLiteStatement and reuses the DatabaseStatement version, so
        // both paths bind identically.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public TableIMmsg readEntity(Cursor cursor, int offset) {
        TableIMmsg entity = new TableIMmsg();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TableIMmsg entity, int offset) {
        // With offset 0, _id is column 0, READ is column 7 and LOCAL_PATH is column 19. Each
        // column's position is the offset plus its Properties ordinal.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setLocalId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setServerId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // No null check here because the column is NOT NULL, and the primitive setter could not
        // take null anyway.
        entity.setServerCreateTime(cursor.getLong(offset + 3));
        entity.setUserId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setYzGuid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSenderId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // Any non-zero stored value reads back as true, so a stored 1 gives true and 0 gives
        // false.
        entity.setRead(cursor.getShort(offset + 7) != 0);
        entity.setStatus(cursor.getInt(offset + 8));
        entity.setType(cursor.getInt(offset + 9));
        entity.setText(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUrl(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setWidth(cursor.getInt(offset + 12));
        entity.setHigh(cursor.getInt(offset + 13));
        entity.setLength(cursor.getInt(offset + 14));
        entity.setJobers(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setOver(cursor.getShort(offset + 16) != 0);
        entity.setDeadLine(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setTitle(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setLocalPath(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
    }

    @Override
    protected final Long updateKeyAfterInsert(TableIMmsg entity, long rowId) {
        // Stores the assigned row id in the entity and returns it as the key the base class uses
        // for its identity scope.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TableIMmsg entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(TableIMmsg entity) {
        // A null id means no key; unlike getKey, a null entity is not accepted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class write generated row ids back into these entities,
        // including during batch inserts.
        return true;
    }
}

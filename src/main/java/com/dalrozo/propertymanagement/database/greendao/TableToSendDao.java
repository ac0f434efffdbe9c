/*
 * Maps TableToSend rows, each a local message id paired with an int status, to a three-column
 * table. As in the other DAOs, the Properties ordinals fix the column order used by createTable,
 * bindValues and readEntity. Status is a primitive, so it is bound with bindLong, read without a
 * null check and kept in a NOT NULL column.
 */
package com.dalrozo.propertymanagement.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dalrozo.propertymanagement.database.tablebeans.TableToSend;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TABLE_TO_SEND": the send state of IM messages by their local id.
 */
public class TableToSendDao extends AbstractDao<TableToSend, Long> {

    public static final String TABLENAME = "TABLE_TO_SEND";

    /**
     * Properties of entity TableToSend, for QueryBuilder and for the column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property LocalId = new Property(1, String.class, "localId", false, "LOCAL_ID");
        /**
         * Primitive int, so the STATUS column is NOT NULL, and an entity that never set it stores
         * 0.
         */
        public final static Property Status = new Property(2, int.class, "status", false, "STATUS");
    }

    public TableToSendDao(DaoConfig config) {
        super(config);
    }

    public TableToSendDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // true adds IF NOT EXISTS so an existing table is left alone; false makes the statement
        // fail in that case.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TABLE_TO_SEND\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + //
                "\"LOCAL_ID\" TEXT ," + //
                "\"STATUS\" INTEGER NOT NULL);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TABLE_TO_SEND\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TableToSend entity) {
        // Clears any bindings left from the previous entity, since the statement is reused.
        stmt.clearBindings();
        DaoMaster.bind(stmt, 1, entity.getId());
        DaoMaster.bind(stmt, 2, entity.getLocalId());
        // Bound with bindLong at index 3 (ordinal 2 plus one) because an int is never null.
        stmt.bindLong(3, entity.getStatus());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TableToSend entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public TableToSend readEntity(Cursor cursor, int offset) {
        TableToSend entity = new TableToSend();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TableToSend entity, int offset) {
        // With offset 0, _id is column 0, LOCAL_ID column 1 and STATUS column 2. For example, a
        // row (7, "a1", 2) gives id 7, localId "a1" and status 2.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setLocalId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStatus(cursor.getInt(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(TableToSend entity, long rowId) {
        // Writes the inserted row id into the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TableToSend entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(TableToSend entity) {
        // A null id counts as having no key; a null entity is not accepted, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}

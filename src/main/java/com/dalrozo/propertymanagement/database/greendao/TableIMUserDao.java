/*
 * Maps TableIMUser objects to rows of a five-column SQLite table for greenDAO. createTable and
 * dropTable manage the schema, bindValues writes an entity into a prepared statement, and readKey
 * and readEntity rebuild entities from a cursor. All of these rely on one column order, the
 * Properties ordinal order: the bind index is the ordinal plus one, and the cursor column is the
 * offset plus the ordinal. After an insert, the base class calls updateKeyAfterInsert to store the
 * new row id in the entity.
 */
package com.dalrozo.propertymanagement.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dalrozo.propertymanagement.database.tablebeans.TableIMUser;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TABLE_IMUSER": the IM senders by userId, with their names and pictures.
 */
public class TableIMUserDao extends AbstractDao<TableIMUser, Long> {

    public static final String TABLENAME = "TABLE_IMUSER";

    /**
     * Properties of entity TableIMUser, for QueryBuilder and for the column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key column _id. Changing any ordinal here requires matching
         * changes in createTable, bindValues and readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property UserName = new Property(2, String.class, "userName", false, "USER_NAME");
        public final static Property NickName = new Property(3, String.class, "nickName", false, "NICK_NAME");
        public final static Property CreaterPic = new Property(4, String.class, "createrPic", false, "CREATER_PIC");
    }

    public TableIMUserDao(DaoConfig config) {
        super(config);
    }

    public TableIMUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TABLE_IMUSER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + //
                "\"USER_ID\" TEXT ," + //
                "\"USER_NAME\" TEXT ," + //
                "\"NICK_NAME\" TEXT ," + //
                "\"CREATER_PIC\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TABLE_IMUSER\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TableIMUser entity) {
        // Clears any values bound for a previous entity, since the base class reuses its prepared
        // statements.
        stmt.clearBindings();
        DaoMaster.bind(stmt, 1, entity.getId());
        DaoMaster.bind(stmt, 2, entity.getUserId());
        DaoMaster.bind(stmt, 3, entity.getUserName());
        DaoMaster.bind(stmt, 4, entity.getNickName());
        DaoMaster.bind(stmt, 5, entity.getCreaterPic());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TableIMUser entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of the _id column in the cursor, and a SQL NULL there yields a null
        // key rather than 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public TableIMUser readEntity(Cursor cursor, int offset) {
        TableIMUser entity = new TableIMUser();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TableIMUser entity, int offset) {
        // With offset 0 the columns are read as _id at 0, USER_ID at 1 and so on through
        // CREATER_PIC at 4. A larger offset lets this entity's columns follow other columns in the
        // same row. Every field is null-checked because every column here may hold NULL.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNickName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreaterPic(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(TableIMUser entity, long rowId) {
        // Writes the row id SQLite assigned back into the entity, so later update or delete calls
        // on the same object address that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TableIMUser entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(TableIMUser entity) {
        // Unlike getKey, this does not accept a null entity; a null id counts as having no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}

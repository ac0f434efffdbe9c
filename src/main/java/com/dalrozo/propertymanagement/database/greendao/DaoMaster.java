package com.dalrozo.propertymanagement.database.greendao;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs and makes the sessions.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this makes DevOpenHelper drop and recreate all tables on existing installs.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Each DAO in the schema must be created, dropped and registered in all three lists alike.
        TableIMUserDao.createTable(db, ifNotExists);
        TableIMmsgDao.createTable(db, ifNotExists);
        TableMessageBeanDao.createTable(db, ifNotExists);
        TableToSendDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        TableIMUserDao.dropTable(db, ifExists);
        TableIMmsgDao.dropTable(db, ifExists);
        TableMessageBeanDao.dropTable(db, ifExists);
        TableToSendDao.dropTable(db, ifExists);
    }

    /** Binds a nullable text column; null leaves the column NULL. */
    static void bind(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    /** Binds a nullable integer column; null leaves the column NULL. */
    static void bind(DatabaseStatement stmt, int index, Long value) {
        if (value != null) {
            stmt.bindLong(index, value);
        }
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(TableIMUserDao.class);
        registerDaoClass(TableIMmsgDao.class);
        registerDaoClass(TableMessageBeanDao.class);
        registerDaoClass(TableToSendDao.class);
    }

    public DaoSession newSession() {
        // Session scope: within one session, loading the same row twice gives the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls createAllTables when the database is created.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false, because a new database has no tables yet.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all tables on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drop before create; rows in the old tables are not carried over.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}

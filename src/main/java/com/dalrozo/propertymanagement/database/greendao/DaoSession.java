/*
 * Builds one greenDAO session over a Database. The constructor makes the four table DAOs from the
 * per-DAO configs in the map and registers each DAO under its entity class. The getters then hand
 * out those same instances. Each DAO receives this session, so it can reach the others through it.
 */
package com.dalrozo.propertymanagement.database.greendao;

import com.dalrozo.propertymanagement.database.tablebeans.TableIMUser;
import com.dalrozo.propertymanagement.database.tablebeans.TableIMmsg;
import com.dalrozo.propertymanagement.database.tablebeans.TableMessageBean;
import com.dalrozo.propertymanagement.database.tablebeans.TableToSend;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The DAOs of one session, each with its own copy of the DaoConfig and its identity scope.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Final and set once in the constructor, so a session keeps the same four DAO instances and
     * identity caches for its whole life.
     */
    private final TableIMUserDao tableIMUserDao;
    private final TableIMmsgDao tableIMmsgDao;
    private final TableMessageBeanDao tableMessageBeanDao;
    private final TableToSendDao tableToSendDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);
        tableIMUserDao = new TableIMUserDao(config(daoConfigMap, TableIMUserDao.class, type), this);
        tableIMmsgDao = new TableIMmsgDao(config(daoConfigMap, TableIMmsgDao.class, type), this);
        tableMessageBeanDao = new TableMessageBeanDao(config(daoConfigMap, TableMessageBeanDao.class, type), this);
        tableToSendDao = new TableToSendDao(config(daoConfigMap, TableToSendDao.class, type), this);
        // Registering by entity class lets the session's generic insert, update, delete and load
        // calls find the right DAO from an entity's type. The DAOs must exist before this, which
        // is why the four constructions come first.
        registerDao(TableIMUser.class, tableIMUserDao);
        registerDao(TableIMmsg.class, tableIMmsgDao);
        registerDao(TableMessageBean.class, tableMessageBeanDao);
        registerDao(TableToSend.class, tableToSendDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap,
                                    Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        // Cloning means initIdentityScope changes only this session's copy, and the map's config
        // stays as it was for the next session. If the map has no entry for daoClass, get returns
        // null and the clone call throws NullPointerException.
        DaoConfig config = daoConfigMap.get(daoClass).clone();
        config.initIdentityScope(type);
        return config;
    }

    public TableIMUserDao getTableIMUserDao() {
        return tableIMUserDao;
    }

    public TableIMmsgDao getTableIMmsgDao() {
        return tableIMmsgDao;
    }

    public TableMessageBeanDao getTableMessageBeanDao() {
        return tableMessageBeanDao;
    }

    public TableToSendDao getTableToSendDao() {
        return tableToSendDao;
    }
}

/*
 * Tracks outgoing messages by local id in a table, with status 0 once registered, 1 after success
 * and 2 after failure, so a message already registered or sent is not sent again.
 */
package com.dalrozo.propertymanagement.model;

import com.dalrozo.propertymanagement.database.GreenDaoUtils;
import com.dalrozo.propertymanagement.database.greendao.TableToSendDao;
import com.dalrozo.propertymanagement.database.tablebeans.TableToSend;

import java.util.List;

public class IMSendModel {

    /**
     * Returns whether the caller may send. The first call for an id inserts status 0 and returns
     * true. Later calls return false while the status is 0 or 1, and true once update has recorded
     * a failure. Example: send gives true, send gives false, update(id, false), send gives true,
     * update(id, true), send gives false.
     */
    public static boolean send(String localId) {
        List<TableToSend> temp = GreenDaoUtils.getSingleTon().getmDaoSession()
                .getTableToSendDao()
                .queryBuilder()
                .where(TableToSendDao.Properties.LocalId.eq(localId))
                .list();
        if (temp.size() > 0) {
            TableToSend tosend = temp.get(0);
            return tosend.getStatus() == 1 || tosend.getStatus() == 0 ? false : true;

        } else {

            TableToSend toSend = new TableToSend();
            toSend.setId(null);
            toSend.setLocalId(localId);
            toSend.setStatus(0);
            GreenDaoUtils.getSingleTon().getmDaoSession()
                    .getTableToSendDao()
                    .insert(toSend);
        }
        return true;

    }

    /**
     * Records the outcome. An id never passed to send has no row, so nothing is written.
     */
    public static void update(String localId, boolean success) {
        List<TableToSend> temp = GreenDaoUtils.getSingleTon().getmDaoSession()
                .getTableToSendDao()
                .queryBuilder()
                .where(TableToSendDao.Properties.LocalId.eq(localId))
                .list();
        if (temp.size() > 0) {
            TableToSend tosend = temp.get(0);
            tosend.setStatus(success ? 1 : 2);
            GreenDaoUtils.getSingleTon().getmDaoSession()
                    .getTableToSendDao()
                    .update(tosend);

        }

    }
}

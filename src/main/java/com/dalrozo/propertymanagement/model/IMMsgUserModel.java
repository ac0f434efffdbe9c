/*
 * Keeps the names and avatars of message senders. Each server batch is written to the local user
 * table and to an in-memory map, and lookups turn a sender id into an EaseUser, trying the map,
 * then the database, then a placeholder.
 */
package com.dalrozo.propertymanagement.model;

import com.hyphenate.easeui.domain.EaseUser;
import com.dalrozo.propertymanagement.database.GreenDaoUtils;
import com.dalrozo.propertymanagement.database.greendao.TableIMUserDao;
import com.dalrozo.propertymanagement.database.tablebeans.TableIMUser;
import com.dalrozo.propertymanagement.network.result.im.MessageResultItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class IMMsgUserModel {

    /**
     * Process-wide cache keyed by user id; entries are added here and never removed in this class.
     */
    private static LinkedHashMap<String, TableIMUser> users = new LinkedHashMap<>();

    /**
     * The cache is written for every message, so when one sender appears several times the last
     * message's name and picture are kept. Each collected user is then upserted by UserId: an
     * existing row gets the new name and picture, otherwise the object is inserted.
     */
    public static void sysnoUserTable(List<MessageResultItem> msgs) {
        List<TableIMUser> allusers = new ArrayList<>();
        for (MessageResultItem item : msgs) {
            TableIMUser user = new TableIMUser();

            user.setCreaterPic(item.senderHeadUrl);
            user.setNickName(item.senderName);
            user.setUserId(item.sender);

            // contains depends on TableIMUser's equals to drop senders already collected from this
            // batch.
            if (!allusers.contains(user)) {
                allusers.add(user);
            }
            users.put(user.getUserId(), user);
        }
        for (TableIMUser item : allusers) {

            List<TableIMUser> all =
                    GreenDaoUtils.getSingleTon().getmDaoSession()
                            .getTableIMUserDao()
                            .queryBuilder()
                            .where(TableIMUserDao.Properties.UserId.eq(item.getUserId()))
                            .list();

            if (null != all && all.size() > 0) {
                TableIMUser temp = all.get(0);
                temp.setNickName(item.getNickName());
                temp.setCreaterPic(item.getCreaterPic());
                GreenDaoUtils.getSingleTon().getmDaoSession()
                        .getTableIMUserDao()
                        .update(temp);
            } else {
                GreenDaoUtils.getSingleTon().getmDaoSession()
                        .getTableIMUserDao()
                        .insert(item);
            }
        }


    }

    public static EaseUser getUserByUserId(String userId) {
        TableIMUser result = users.get(userId);

        if (null == result) {

            List<TableIMUser> list = GreenDaoUtils.getSingleTon()
                    .getmDaoSession()
                    .getTableIMUserDao()
                    .queryBuilder()
                    .where(TableIMUserDao.Properties.UserId.eq(userId))
                    .build()
                    .list();
            if (list != null && list.size() > 0) {
                result = list.get(0);
                users.put(result.getUserId(), result);

            }

        }
        // The placeholder is not cached, so a later call for the same id looks in the database
        // again.
        if (null == result) {
            result = new TableIMUser();
            result.setNickName("U");
            result.setCreaterPic(null);
        }


        // Built from the requested id rather than the stored one, so the placeholder still carries
        // the right id.
        EaseUser easeUser = new EaseUser(userId);
        easeUser.setAvatar(result.getCreaterPic());
        easeUser.setNickname(result.getNickName());
        return easeUser;
    }
}

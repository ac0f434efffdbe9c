/*
 * Stores notification messages for the signed-in user in a greenDAO table. saveData inserts the
 * new items from a server result, loadData pages through them, and getLastMessageTime returns the
 * server timestamp of the batch that supplied the newest row.
 */
package com.dalrozo.propertymanagement.model;

import com.dalrozo.propertymanagement.database.GreenDaoUtils;
import com.dalrozo.propertymanagement.database.greendao.TableMessageBeanDao;
import com.dalrozo.propertymanagement.database.tablebeans.TableMessageBean;
import com.dalrozo.propertymanagement.network.RetrofitHolder;
import com.dalrozo.propertymanagement.network.result.other.GetNotificationListResult;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class MessageModel {

    /**
     * Page length used by loadData.
     */
    public static final int PAGESIZE = 20;




    /**
     * 加载数据
     * @param pageNum 第几页
     */

    public static List<TableMessageBean> loadData(int pageNum){
        // Pages are 1-based and PAGESIZE long: page 1 gives offset 0, page 3 gives offset 40.
        QueryBuilder<TableMessageBean> queryBuilder = GreenDaoUtils.getSingleTon().getmDaoSession().getTableMessageBeanDao().queryBuilder();
        // Sorted by local key ascending, so pages are cut in key order.
        queryBuilder.where(TableMessageBeanDao.Properties.UserId.eq(UserModel.getInstance().getUserId()))
                .orderAsc(TableMessageBeanDao.Properties.Id)
                .offset((pageNum -1)*PAGESIZE)
                .limit(PAGESIZE);
        queryBuilder.build();

        List<TableMessageBean> result = queryBuilder.list();
        return result;
    }

    /**
     * 设置已读
     */
    public static void setRead(long id){
        // Looks up by local key, not by server message id; an unknown key changes nothing.
        QueryBuilder<TableMessageBean> queryBuilder = GreenDaoUtils.getSingleTon().getmDaoSession().getTableMessageBeanDao().queryBuilder();
        queryBuilder.where(TableMessageBeanDao.Properties.Id.eq(id));
        List<TableMessageBean> list = queryBuilder.list();
        if(list.size()>0){
            TableMessageBean tableMessageBean = list.get(0);
            tableMessageBean.setRead(true);
            GreenDaoUtils.getSingleTon().getmDaoSession().getTableMessageBeanDao().update(tableMessageBean);
        }
    }

    /**
     * 获取最后一条消息时间
     */
    public static Long getLastMessageTime(){
        // The row with the highest local key is taken as the newest. Its GetTime is the Timestamp
        // of the batch it arrived in, which every row of that batch shares. Returns null when the
        // user has no rows.
        QueryBuilder<TableMessageBean> queryBuilder = GreenDaoUtils.getSingleTon().getmDaoSession().getTableMessageBeanDao().queryBuilder();
        queryBuilder.where(TableMessageBeanDao.Properties.UserId.eq(UserModel.getInstance().getUserId()))
                .orderDesc(TableMessageBeanDao.Properties.Id)
                .limit(1);
        List<TableMessageBean> list = queryBuilder.build().list();
        Long aLong = null;
        if(list.size() == 1){
            TableMessageBean tableMessageBean = list.get(0);
            aLong = tableMessageBean.getGetTime();
        }
        return aLong;
    }

    /**
     * 保存数据
     */
    public static void saveData(GetNotificationListResult data){
        // Items whose MessageId is already stored are skipped, so saving the same result again
        // adds nothing. Each new row gets the batch Timestamp as GetTime and the item's own
        // CreateTime as Time. A null result or an empty list writes nothing, and all new rows go
        // in one transaction.
        TableMessageBeanDao tableMessageBeanDao = GreenDaoUtils.getSingleTon().getmDaoSession().getTableMessageBeanDao();
        List<TableMessageBean> insert = new ArrayList<>();
        if(data != null && data.NotificationList != null && data.NotificationList.size() > 0){
            for (GetNotificationListResult.NotificationListItem item : data.NotificationList){
                // a fresh builder per item, otherwise the conditions pile up
                List<TableMessageBean> list = tableMessageBeanDao.queryBuilder().where(TableMessageBeanDao.Properties.MessageId.eq(item.ID)).list();
                if(list.size() == 0){
                    TableMessageBean tableMessageBean = new TableMessageBean();
                    tableMessageBean.setId(null);
                    tableMessageBean.setRead(false);
                    tableMessageBean.setAddress("");
                    // content is kept as serialized JSON text, so readers must decode it
                    // themselves.
                    tableMessageBean.setContent(RetrofitHolder.getGsonInstance().toJson(item.content));
                    tableMessageBean.setGetTime(data.Timestamp);
                    tableMessageBean.setMessageId(item.ID);
                    tableMessageBean.setMessageType(item.Type);
                    tableMessageBean.setGuid(item.GuidID);
                    tableMessageBean.setTime(item.CreateTime);
                    tableMessageBean.setUserId(UserModel.getInstance().getUserId());
                    insert.add(tableMessageBean);
                }
            }
        }
        if(insert.size() > 0){
            tableMessageBeanDao.saveInTx(insert);
        }
    }


}

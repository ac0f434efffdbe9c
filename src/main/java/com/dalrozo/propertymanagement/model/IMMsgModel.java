/*
 * Keeps the signed-in user's chat messages in the local greenDAO table in step with the server,
 * and answers the screens' queries on that table. start begins a sync pass only when none is
 * running. Each pass takes the newest stored ServerCreateTime as a cursor, asks IMApi for messages
 * after it, stores their senders through IMMsgUserModel and then the messages, and posts a
 * MsgComing event. Passes repeat while App's count stays above zero, and the static isWorking flag
 * ties start, the passes and the server callbacks together. The remaining methods are queries and
 * updates on the same table, nearly all limited to the current user id.
 */
package com.dalrozo.propertymanagement.model;

import com.dalrozo.propertymanagement.App;
import com.dalrozo.propertymanagement.core.EventTag;
import com.dalrozo.propertymanagement.core.MyEvent;
import com.dalrozo.propertymanagement.core.ToastTool;
import com.dalrozo.propertymanagement.database.GreenDaoUtils;
import com.dalrozo.propertymanagement.database.greendao.TableIMmsgDao;
import com.dalrozo.propertymanagement.database.tablebeans.TableIMmsg;
import com.dalrozo.propertymanagement.network.IMApi;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.RetrofitHolder;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.im.GetMessageResult;
import com.dalrozo.propertymanagement.network.result.im.MessageResultItem;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action1;
import rx.functions.Func1;

public class IMMsgModel {
    /**
     * Set when a pass begins and cleared only in onServerFail or when onSuccess finds no pending
     * request left; while it is true, start does nothing.
     */
    private volatile static boolean isWorking = false;

    /**
     * Each pass uses up one unit of App's count, so count works as the number of sync requests
     * still owed. With count at 2, this pass leaves 1 and the success callback runs another pass.
     * That pass leaves 0, and its callback then clears isWorking.
     */
    public synchronized static void synoDataFromServerForword() {
        isWorking = true;
        App.getInstance().count--;
        // Only the single newest row of the current user is needed, because its server time
        // becomes the cursor.
        List<TableIMmsg> local = GreenDaoUtils.getSingleTon().getmDaoSession()
                .getTableIMmsgDao()
                .queryBuilder()
                .where(TableIMmsgDao.Properties.UserId.eq(UserModel.getInstance().getUserId()))
                .orderDesc(TableIMmsgDao.Properties.ServerCreateTime)
                .limit(1)
                .list();
        // With no stored messages for this user, the request is sent with a cursor of 0.
        long time = 0;
        if (local.size() > 0) {
            time = local.get(0).getServerCreateTime();

        }
        getRecentDataFromServer(time);
    }

    /**
     * A call made while a pass is running is ignored here; another pass happens only if App's
     * count is above zero when the running pass reaches its success callback.
     */
    public synchronized static void start() {
        if (!isWorking) {
            synoDataFromServerForword();
        }
    }

    /**
     * time is both the request cursor and the value later posted with MsgComing, so the event
     * carries the time the batch was fetched after, not the newest time inside the batch.
     */
    private synchronized static void getRecentDataFromServer(final long time) {

        IMApi.GetRecentMessages(time).subscribeWith(new MyDisposableSubscriber<GetMessageResult>(null) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                // Clearing the flag lets a later start begin a new pass; the unit of count this
                // pass used up is not given back.
                ToastTool.toast("获取消息失败！");
                isWorking = false;
            }


            @Override
            public void onSuccess(GetMessageResult result) {
                // A null or empty result writes nothing and posts no event, but the check on count
                // below still runs.
                if (null != result && result.Data.size() > 0) {
                    // senders first: saveMsgs announces the messages (MsgComing) to screens that show them
                    IMMsgUserModel.sysnoUserTable(result.Data);
                    saveMsgs(result.Data, time);
                }
                if (App.getInstance().count > 0) {
                    IMMsgModel.synoDataFromServerForword();
                } else {
                    isWorking = false;
                }
            }
        });
    }

    /**
     * Matches by server id and changes only the first row found; if no row matches, nothing is
     * written.
     */
    public static void updateLocalpath(String path, String msgId) {
        List<TableIMmsg> result = GreenDaoUtils.getSingleTon().getmDaoSession()
                .getTableIMmsgDao()
                .queryBuilder()
                .where(TableIMmsgDao.Properties.ServerId.eq(msgId))
                .list();
        if (result.size() > 0) {
            TableIMmsg temp = result.get(0);
            temp.setLocalPath(path);
            GreenDaoUtils.getSingleTon().getmDaoSession()
                    .getTableIMmsgDao()
                    .update(temp);

        }
    }

    /**
     * Turns one server batch into new rows for the current user and writes them all in one
     * transaction. Every received row starts unread, with status 4.
     */
    private static void saveMsgs(List<MessageResultItem> msgs, long time) {
        TableIMmsgDao tableIMmsgDao = GreenDaoUtils.getSingleTon().getmDaoSession()
                .getTableIMmsgDao();
        List<TableIMmsg> all = new ArrayList<>();
        for (MessageResultItem item : msgs) {
            TableIMmsg msg = new TableIMmsg();
            // A null key makes saveInTx insert a new row rather than overwrite an existing one.
            msg.setId(null);
            msg.setLocalId(item.LocalId);
            msg.setServerId(item.Id);
            msg.setServerCreateTime(item.time);
            msg.setUserId(UserModel.getInstance().getUserId());
            msg.setYzGuid(item.YzGuid);
            msg.setSenderId(item.sender);
            msg.setRead(false);
            msg.setStatus(4);
            msg.setType(item.Type);//0,文本，3图片1，自主创建，2，共创  4语音


            msg.setText(item.text);

            msg.setUrl(item.mediaUrl);

            // extra holds JSON with image size, audio length and task assignee names. A null value
            // makes Gson return null, and a malformed one lands in the catch. In both cases those
            // fields stay unset while the rest of the row is still saved.
            try {
                IMMsgDataBean data = RetrofitHolder.getGsonInstance().fromJson(item.extra, IMMsgDataBean.class);
                if (data != null) {
                    msg.setWidth(data.IMAGE_W);
                    msg.setHigh(data.IMAGE_H);
                    msg.setLength(data.AUDIO_L);
                    msg.setJobers(data.TASK_LASTNAMES);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The server sends over as a number, and only 1 counts as finished.
            msg.setOver(item.over == 1 ? true : false);
            msg.setDeadLine(item.deadLine);
            msg.setTitle(item.title);

            all.add(msg);
        }
        tableIMmsgDao.saveInTx(all);

        // The event carries the request cursor as a Long; getComingData called with that time
        // returns a group's rows stored after it.
        MyEvent event = new MyEvent(EventTag.MsgComing);
        event.setObject(new Long(time));
        EventBus.getDefault().post(event);

    }

    /**
     * Counts all of one group's stored messages for the current user, read or unread.
     */
    public static long getCountByYzGuid(String yzGuid) {

        return GreenDaoUtils.getSingleTon().getmDaoSession()
                .getTableIMmsgDao()
                .queryBuilder()
                .where(TableIMmsgDao.Properties.YzGuid.eq(yzGuid))
                .where(TableIMmsgDao.Properties.UserId.eq(UserModel.getInstance().getUserId()))
                .count();

    }

    /**
     * Pages backwards from an anchor, the row whose server id is msgId. The result holds up to
     * pageSize rows of the group that are strictly older than the anchor, newest first. For
     * example, an anchor at time 500 with pageSize 10 gives the ten latest rows with time below
     * 500. An unknown msgId gives an empty list.
     */
    public static List<TableIMmsg> loadMoreMsg(String yzGuid, String msgId, int pageSize) {


        List<TableIMmsg> temp = GreenDaoUtils.getSingleTon().getmDaoSession()
                .getTableIMmsgDao()
                .queryBuilder()
                .where(TableIMmsgDao.Properties.ServerId.eq(msgId))
                .list();
        if (null != temp && temp.size() > 0) {

            return GreenDaoUtils.getSingleTon().getmDaoSession()
                    .getTableIMmsgDao()
                    .queryBuilder()
                    .where(TableIMmsgDao.Properties.YzGuid.eq(yzGuid))
                    .where(TableIMmsgDao.Properties.UserId.eq(UserModel.getInstance().getUserId()))
                    .where(TableIMmsgDao.Properties.ServerCreateTime.lt(temp.get(0).getServerCreateTime()))
                    .orderDesc(TableIMmsgDao.Properties.ServerCreateTime)
                    .limit(pageSize)
                    .list();
        } else {
            return new ArrayList<>();
        }


    }

    /**
     * First page for a group: the 20 newest rows, newest first. The last, oldest row's server id
     * is the kind of anchor loadMoreMsg takes.
     */
    public static List<TableIMmsg> getLastMsg(String yzGuid) {
        return GreenDaoUtils.getSingleTon()
                .getmDaoSession()
                .getTableIMmsgDao()
                .queryBuilder()
                .where(TableIMmsgDao.Properties.YzGuid.eq(yzGuid))
                .where(TableIMmsgDao.Properties.UserId.eq(UserModel.getInstance().getUserId()))
                .orderDesc(TableIMmsgDao.Properties.ServerCreateTime)
                .limit(20)
                .list();
    }

    /**
     * The user's own messages are excluded, since saveMsgs stores every received row as unread,
     * including those the user sent.
     */
    public static long getUnReadCount(String yzGuid) {
        return GreenDaoUtils.getSingleTon().getmDaoSession()
                .getTableIMmsgDao()
                .queryBuilder()
                .where(TableIMmsgDao.Properties.UserId.eq(UserModel.getInstance().getUserId()))
                .where(TableIMmsgDao.Properties.YzGuid.eq(yzGuid))
                .where(TableIMmsgDao.Properties.SenderId.notEq(UserModel.getInstance().getUserId()))
                .where(TableIMmsgDao.Properties.Read.eq(false))
                .count();
    }

    /**
     * Newest message of the group, or null when the group has none.
     */
    public static TableIMmsg getLastMsg1(String yzGuid) {
        List<TableIMmsg> temp = GreenDaoUtils.getSingleTon().getmDaoSession()
                .getTableIMmsgDao()
                .queryBuilder()
                .where(TableIMmsgDao.Properties.YzGuid.eq(yzGuid))
                .where(TableIMmsgDao.Properties.UserId.eq(UserModel.getInstance().getUserId()))
                .orderDesc(TableIMmsgDao.Properties.ServerCreateTime)
                .limit(1)
                .list();
        return (temp != null && temp.size() > 0) ? temp.get(0) : null;

    }

    /**
     * Runs the query through greenDAO's rx wrapper, marks every unread row of the group as read
     * and writes them back in one transaction; errors are only printed.
     */
    public static void setRead(String yzGuid) {
        GreenDaoUtils.getSingleTon().getmDaoSession()
                .getTableIMmsgDao()
                .queryBuilder()
                .where(TableIMmsgDao.Properties.UserId.eq(UserModel.getInstance().getUserId()))
                .where(TableIMmsgDao.Properties.YzGuid.eq(yzGuid))
                .where(TableIMmsgDao.Properties.Read.eq(false))
                .rx()
                .list()
                .subscribe(new Action1<List<TableIMmsg>>() {
                    @Override
                    public void call(List<TableIMmsg> tableIMmsgs) {
                        for (TableIMmsg mmsg : tableIMmsgs) {
                            mmsg.setRead(true);
                        }
                        GreenDaoUtils.getSingleTon().getmDaoSession()
                                .getTableIMmsgDao()
                                .updateInTx(tableIMmsgs);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Unlike the other queries, it takes the user id as a parameter and sorts oldest first, which
     * suits appending newer rows. Rows whose time equals time exactly are left out.
     */
    public static List<TableIMmsg> getComingData(String userId, String yzGuid, long time) {

        return GreenDaoUtils.getSingleTon()
                .getmDaoSession()
                .getTableIMmsgDao()
                .queryBuilder()
                .where(TableIMmsgDao.Properties.UserId.eq(userId))
                .where(TableIMmsgDao.Properties.YzGuid.eq(yzGuid))
                .where(TableIMmsgDao.Properties.ServerCreateTime.gt(time))
                .orderAsc(TableIMmsgDao.Properties.ServerCreateTime)
                .list();

    }

    /**
     * Writes the whole entity back by its key.
     */
    public static void updateMsg(TableIMmsg mmsg) {
        GreenDaoUtils.getSingleTon().getmDaoSession()
                .getTableIMmsgDao()
                .update(mmsg);
    }

    /**
     * Marks one message as read, found by server id. map turns an empty result into null and
     * filter drops it, so nothing is updated when the id is unknown.
     */
    public static void setRead(Long msgId) {

        GreenDaoUtils.getSingleTon().getmDaoSession()
                .getTableIMmsgDao()
                .queryBuilder()
                .where(TableIMmsgDao.Properties.ServerId.eq(msgId))
                .rx()
                .list()
                .map(new Func1<List<TableIMmsg>, TableIMmsg>() {
                    @Override
                    public TableIMmsg call(List<TableIMmsg> tableIMmsgs) {
                        return tableIMmsgs.size() > 0 ? tableIMmsgs.get(0) : null;
                    }
                })
                .filter(new Func1<TableIMmsg, Boolean>() {
                    @Override
                    public Boolean call(TableIMmsg tableIMmsg) {
                        return tableIMmsg != null;
                    }
                })
                .subscribe(new Action1<TableIMmsg>() {
                    @Override
                    public void call(TableIMmsg mmsg) {
                        mmsg.setRead(true);
                        GreenDaoUtils.getSingleTon().getmDaoSession()
                                .getTableIMmsgDao()
                                .update(mmsg);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

    }
}

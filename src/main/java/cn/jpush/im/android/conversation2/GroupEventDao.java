/*
 * Stores and reads event-notification rows keyed by group id through DbOperations and the database
 * session. Each row holds an event id, a message id and JSON arrays of user names, app keys and
 * nicknames. saveEvent is the write path: it asks asynchronously whether a row for the group
 * exists, then updates that row or inserts a new one, and reports a Boolean. getEvent, getGroupId
 * and exists are blocking reads that pass their cursors to private helpers, and those helpers
 * always close them. Table, column and selection names, log text and readiness-check arguments all
 * come from sqlStrings, filled once when the class loads.
 */
package cn.jpush.im.android.conversation2;

import android.content.ContentValues;
import android.database.Cursor;

import cn.jpush.im.android.AppContext;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.async.AsyncResult;
import cn.jpush.im.android.async.DeferredCallback;
import cn.jpush.im.android.conversation.EventNotification;
import cn.jpush.im.android.database.ImDatabaseHelper;
import cn.jpush.im.android.message.CommonUtils;
import cn.jpush.im.android.message.JsonUtil;
import cn.jpush.im.android.message.Logger;

import com.google.gson.jpush.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public final class GroupEventDao {
    
    /**
     * Nineteen strings built at class load. By use below: 1 is the table and 2 the selection with
     * one placeholder. 4, 5 and 7 are the JSON columns for nicknames, user names and app keys, and
     * 8 is the event id column. 6 receives the message id on writes and is the column readGroupId
     * reads, and 13 receives the group id on insert. 10 is the log tag, with 9 and 11 as message
     * prefixes. 0, 3, 12 and 14 to 18 are readiness-check arguments.
     */
    static final String[] sqlStrings = new String[19];

    static {
        // XOR-decode the obfuscated strings with a five-byte rolling key
        String source = "";
        char buff[] = source.toCharArray();
        // Each character is XORed with a key chosen by its index modulo 5: 125 for remainder 0,
        // then 34, 63, 50 and 3. For example, index 9 has remainder 4 and uses 3. All nineteen
        // entries use this same key cycle.
        for (int i = 0, len = buff.length; i < len; i++)
            buff[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 3 : 50 : 63 : 34 : 125;
        sqlStrings[0] = new String(buff).intern();
        source = "";
        buff = source.toCharArray();
        for (int i = 0, len = buff.length; i < len; i++)
            buff[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 3 : 50 : 63 : 34 : 125;
        sqlStrings[1] = new String(buff).intern();
        source = "";
        buff = source.toCharArray();
        for (int i = 0, len = buff.length; i < len; i++)
            buff[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 3 : 50 : 63 : 34 : 125;
        sqlStrings[2] = new String(buff).intern();
        source = "";
        buff = source.toCharArray();
        for (int i = 0, len = buff.length; i < len; i++)
            buff[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 3 : 50 : 63 : 34 : 125;
        sqlStrings[3] = new String(buff).intern();
        source = "";
        buff = source.toCharArray();
        for (int i = 0, len = buff.length; i < len; i++)
            buff[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 3 : 50 : 63 : 34 : 125;
        sqlStrings[4] = new String(buff).intern();
        source = "";
        buff = source.toCharArray();
        for (int i = 0, len = buff.length; i < len; i++)
            buff[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 3 : 50 : 63 : 34 : 125;
        sqlStrings[5] = new String(buff).intern();
        source = "";
        buff = source.toCharArray();
        for (int i = 0, len = buff.length; i < len; i++)
            buff[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 3 : 50 : 63 : 34 : 125;
        sqlStrings[6] = new String(buff).intern();
        source = "";
        buff = source.toCharArray();
        for (int i = 0, len = buff.length; i < len; i++)
            buff[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 3 : 50 : 63 : 34 : 125;
        sqlStrings[7] = new String(buff).intern();
        source = "";
        buff = source.toCharArray();
        for (int i = 0, len = buff.length; i < len; i++)
            buff[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 3 : 50 : 63 : 34 : 125;
        sqlStrings[8] = new String(buff).intern();
        source = "";
        buff = source.toCharArray();
        for (int i = 0, len = buff.length; i < len; i++)
            buff[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 3 : 50 : 63 : 34 : 125;
        sqlStrings[9] = new String(buff).intern();
        source = "";
        buff = source.toCharArray();
        for (int i = 0, len = buff.length; i < len; i++)
            buff[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 3 : 50 : 63 : 34 : 125;
        sqlStrings[10] = new String(buff).intern();
        source = "";
        buff = source.toCharArray();
        for (int i = 0, len = buff.length; i < len; i++)
            buff[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 3 : 50 : 63 : 34 : 125;
        sqlStrings[11] = new String(buff).intern();
        source = "";
        buff = source.toCharArray();
        for (int i = 0, len = buff.length; i < len; i++)
            buff[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 3 : 50 : 63 : 34 : 125;
        sqlStrings[12] = new String(buff).intern();
        source = "";
        buff = source.toCharArray();
        for (int i = 0, len = buff.length; i < len; i++)
            buff[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 3 : 50 : 63 : 34 : 125;
        sqlStrings[13] = new String(buff).intern();
        source = "";
        buff = source.toCharArray();
        for (int i = 0, len = buff.length; i < len; i++)
            buff[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 3 : 50 : 63 : 34 : 125;
        sqlStrings[14] = new String(buff).intern();
        source = "";
        buff = source.toCharArray();
        for (int i = 0, len = buff.length; i < len; i++)
            buff[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 3 : 50 : 63 : 34 : 125;
        sqlStrings[15] = new String(buff).intern();
        source = "";
        buff = source.toCharArray();
        for (int i = 0, len = buff.length; i < len; i++)
            buff[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 3 : 50 : 63 : 34 : 125;
        sqlStrings[16] = new String(buff).intern();
        source = "";
        buff = source.toCharArray();
        for (int i = 0, len = buff.length; i < len; i++)
            buff[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 3 : 50 : 63 : 34 : 125;
        sqlStrings[17] = new String(buff).intern();
        source = "";
        buff = source.toCharArray();
        for (int i = 0, len = buff.length; i < len; i++)
            buff[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 3 : 50 : 63 : 34 : 125;
        sqlStrings[18] = new String(buff).intern();
    }

    /**
     * Deletes the rows matching the shared selection bound to groupId and returns the Boolean from
     * DbOperations.delete. A failed check on sqlStrings[0] returns false without reaching
     * DbOperations.
     */
    public static AsyncResult<Boolean> deleteByGroup(long groupId) {
        if (!CommonUtils.isReady(sqlStrings[0]))
            return AsyncResult.forResult(Boolean.valueOf(false));
        return DbOperations.delete(
                sqlStrings[1],
                sqlStrings[2],
                new String[]{String.valueOf(groupId)});
    }

    /**
     * Reports whether the cursor held at least one row, counting null as none. It closes the
     * cursor on every path, so callers must not read it afterwards.
     */
    private static boolean hasRow(Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            return true;
        } else {
            if (cursor != null)
                cursor.close();
        }

        return false;
    }

    public static AsyncResult<Boolean> saveEvent(final long groupId, final long msgId, final EventNotification event) {
        AsyncResult existsResult;
        // A failed check here makes existsResult false, so the save goes on to the insert path
        // instead of stopping.
        if (!CommonUtils.isReady(sqlStrings[15])) {
            existsResult = AsyncResult.forResult(Boolean.valueOf(false));
        } else {
            String table = sqlStrings[1];
            String selection = sqlStrings[2];
            String[] selectionArgs = {String.valueOf(groupId)};
            // This existence query calls queryAsync on the session directly rather than through
            // DbOperations. If the check on sqlStrings[16] plus the table fails, a null cursor
            // reaches hasRow and becomes false, which again leads to an insert.
            existsResult = (!CommonUtils.isReady(new StringBuilder(sqlStrings[16]).append(table).toString())
                    ? AsyncResult.forResult(null)
                    : ImDatabaseHelper.getInstance(AppContext.context).acquireSession()
                    .queryAsync(AsyncResult.forResult(null), table, selection, selectionArgs))
                    .continueWith(new DeferredCallback() {
                        @Override
                        public final Object then(AsyncResult queryResult) throws Exception {
                            // hasRow closes the cursor here inside the continuation, so the
                            // existence query leaves no open cursor.
                            return Boolean.valueOf(hasRow((Cursor) queryResult.getResult()));
                        }
                    });
        }
        // An existing row is updated, otherwise a new one is inserted
        return existsResult.continueWithTask(new DeferredCallback() {
            @Override
            public final Object then(AsyncResult result) throws Exception {
                // updateEvent already yields a Boolean. The insert branch converts its Long row
                // id, so both branches complete with a Boolean.
                return ((Boolean) result.getResult()).booleanValue() ? updateEvent(groupId, msgId, event)
                        : insertEvent(groupId, msgId, event).continueWith(new DeferredCallback() {
                            @Override
                            public final Object then(AsyncResult insertResult) throws Exception {
                                Long rowId = (Long) insertResult.getResult();
                                // A null or non-positive row id counts as failure. For example,
                                // the 0 that insertEvent or DbOperations.insert return on a failed
                                // check becomes false.
                                return Boolean.valueOf(rowId != null && rowId.longValue() > 0L);
                            }
                        });
            }
        });
    }

    /**
     * Reads only the first row and parses its three JSON columns as List<String>. It always builds
     * a group_member_added notification carrying the groupId argument. A nickname list that parses
     * to null is replaced by an empty ArrayList, while user names and app keys are passed on as
     * parsed. A null or empty cursor yields null. The cursor is closed on every path, through
     * finally when rows exist, even if parsing throws.
     */
    private static EventNotification readEvent(Cursor cursor, long groupId) {
        EventNotification eventnotify = null;
        if (cursor != null && cursor.getCount() > 0) {
            try {
                if (cursor.moveToNext() && cursor != null) {
                    long eventId = cursor.getLong(cursor.getColumnIndex(sqlStrings[8]));
                    String userNamesJson = cursor.getString(cursor.getColumnIndex(sqlStrings[5]));
                    String nicknamesJson = cursor.getString(cursor.getColumnIndex(sqlStrings[4]));
                    String appKeysJson = cursor.getString(cursor.getColumnIndex(sqlStrings[7]));
                    // The anonymous TypeToken subclasses keep the generic type List<String> at
                    // runtime, so Gson parses each JSON array as a list of strings.
                    List userNames = (List) JsonUtil.fromJson(userNamesJson, new TypeToken<List<String>>() {
                    });
                    List nicknames = (List) JsonUtil.fromJson(nicknamesJson, new TypeToken<List<String>>() {
                    });
                    List appKeys = (List) JsonUtil.fromJson(appKeysJson, new TypeToken<List<String>>() {
                    });
                    eventnotify = nicknames != null
                            ? new EventNotification(groupId, eventId, EventNotificationContent.EventNotificationType.group_member_added, userNames,
                            appKeys, nicknames)
                            : new EventNotification(groupId, eventId, EventNotificationContent.EventNotificationType.group_member_added, userNames,
                            appKeys, new ArrayList<>());
                }
            } finally {
                cursor.close();
            }
        } else {
            if (cursor != null)
                cursor.close();
        }

        return eventnotify;
    }

    /**
     * Returns the long in column sqlStrings[6] of the first row. It returns 0 when the cursor is
     * null or empty, or when moveToNext fails. The finally block closes the cursor even if
     * getColumnIndex or getLong throws.
     */
    private static long readGroupId(Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            try {
                if (cursor.moveToNext())
                    return cursor.getLong(cursor.getColumnIndex(sqlStrings[6]));
            } finally {
                cursor.close();
            }
            // Reached only when the cursor reported rows but moveToNext returned false; the cursor
            // is already closed by then.
            return 0L;
        } else {
            if (cursor != null)
                cursor.close();
        }
        return 0L;
    }

    /**
     * Overwrites the event id, the message id under sqlStrings[6] and the three JSON lists in rows
     * matching the selection bound to groupId. The group id column under sqlStrings[13] is left as
     * it is. The result is DbOperations.update's Boolean, or false when the check on sqlStrings[3]
     * fails.
     */
    private static AsyncResult updateEvent(long groupId, long msgId, EventNotification event) {
        if (!CommonUtils.isReady(sqlStrings[3]))
            return AsyncResult.forResult(Boolean.valueOf(false));
        // Logs under tag sqlStrings[10] with prefix sqlStrings[9] followed by the group id, before
        // any values are built.
        Logger.log(sqlStrings[10], (new StringBuilder()).append(sqlStrings[9]).append(groupId).toString());
        ContentValues values = new ContentValues();
        values.put(sqlStrings[8], Long.valueOf(event.getEventId()));
        values.put(sqlStrings[6], Long.valueOf(msgId));
        values.put(sqlStrings[5], JsonUtil.toJson(event.getUserNames()));
        values.put(sqlStrings[7], JsonUtil.toJson(event.getAppKeys()));
        values.put(sqlStrings[4], JsonUtil.toJson(event.getNicknames()));
        return DbOperations.update(
                sqlStrings[1],
                values,
                sqlStrings[2],
                new String[]{String.valueOf(groupId)});
    }

    /**
     * Blocking read on the calling thread. It binds msgId to the shared selection and returns
     * readEvent's notification, or null when the check fails or nothing matches. The same msgId is
     * also handed to readEvent as the notification's group id.
     */
    public static EventNotification getEvent(long msgId) {
        if (!CommonUtils.isReady(sqlStrings[14]))
            return null;
        Cursor cursor = DbOperations.query(
                sqlStrings[1],
                null,
                sqlStrings[2],
                new String[]{
                    String.valueOf(msgId)
                },
                null,
                null);
        return readEvent(cursor, msgId);
    }

    /**
     * Unlike updateEvent, it also writes groupId under sqlStrings[13]. It returns
     * DbOperations.insert's row id, or 0 when the check on sqlStrings[12] fails, and saveEvent
     * maps 0 to false.
     */
    private static AsyncResult insertEvent(long groupId, long msgId, EventNotification event) {
        if (!CommonUtils.isReady(sqlStrings[12]))
            return AsyncResult.forResult(Long.valueOf(0L));
        // Same log tag as updateEvent, with prefix sqlStrings[11], so the two write paths can be
        // told apart in the log.
        Logger.log(sqlStrings[10], (new StringBuilder()).append(sqlStrings[11]).append(groupId).toString());
        ContentValues values = new ContentValues();
        values.put(sqlStrings[13], Long.valueOf(groupId));
        values.put(sqlStrings[6], Long.valueOf(msgId));
        values.put(sqlStrings[8], Long.valueOf(event.getEventId()));
        values.put(sqlStrings[5], JsonUtil.toJson(event.getUserNames()));
        values.put(sqlStrings[7], JsonUtil.toJson(event.getAppKeys()));
        values.put(sqlStrings[4], JsonUtil.toJson(event.getNicknames()));
        return DbOperations.insert(sqlStrings[1], values);
    }

    /**
     * Projects only the sqlStrings[6] column. It returns 0 when the check fails, the query returns
     * null or no row matches, so callers cannot tell these cases apart.
     */
    public static Long getGroupId(long msgId) {
        if (!CommonUtils.isReady(sqlStrings[17]))
            return Long.valueOf(0L);
        Cursor cursor = DbOperations.query(
                sqlStrings[1],
                new String[]{sqlStrings[6]},
                sqlStrings[2],
                new String[]{String.valueOf(msgId)},
                null,
                null);
        return Long.valueOf(readGroupId(cursor));
    }

    /**
     * Blocking check that returns false when the readiness check fails or the query yields null.
     * hasRow closes the cursor, so nothing stays open.
     */
    public static boolean exists(long msgId) {
        if (!CommonUtils.isReady(sqlStrings[18]))
            return false;
        Cursor cursor = DbOperations.query(
                sqlStrings[1],
                null,
                sqlStrings[2],
                new String[]{String.valueOf(msgId)},
                null,
                null);
        return hasRow(cursor);
    }

}

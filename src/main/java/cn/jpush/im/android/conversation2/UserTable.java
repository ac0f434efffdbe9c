/*
 * Static data-access helpers for the user table named by strings[3], reached through DbOperations.
 * buildValues maps a UserEntity to ContentValues for writes and readUser maps a cursor row back,
 * with strings[11] holding the user ID, strings[9] the user name and strings[8] the app key. Rows
 * are matched either by user ID or by the user-name and app-key pair. Writes come in a synchronous
 * form (upsertUser) and asynchronous forms (saveUserAsync, insertUser, updateUserAsync, and the
 * set methods through updateById); after a successful write, notifyUserChange or notifyNoteChange
 * pushes the new values into ConversationCache and UserFiles. Many operations first ask
 * CommonUtils.isEnabled with a per-operation key and fall back to false, null, 0 or an empty list
 * when it declines.
 */
package cn.jpush.im.android.conversation2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.conversation.UserEntity;
import cn.jpush.im.android.message.CommonUtils;
import cn.jpush.im.android.message.Logger;
import cn.jpush.im.android.message.SqlColumns;
import cn.jpush.im.android.message.UserFiles;
import cn.jpush.im.android.task.AsyncResult;
import cn.jpush.im.android.task.DeferredCallback;

import java.util.ArrayList;
import java.util.List;

public final class UserTable {
    /**
     * Forty-two entries filled once by the static block and used as the table name, column names,
     * SQL fragments, log tags and messages, and the keys passed to CommonUtils.isEnabled.
     */
    private static final String[] strings;

    static {
        // loop_index runs from -1 up to 40 and each pass stores into the next slot, so slot 0
        // comes from the default branch, slots 1 to 40 from cases 0 to 39, and case 40 fills slot
        // 41 and publishes the array.
        String[] str = new String[42];
        String string_obf = "";
        int index = 0;
        int loop_index = -1;
        decodeLoop:
        while (true) {
            char[] chars = string_obf.toCharArray();
            int pos = 0;
            // each character is XORed with a key that cycles every five positions
            do {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 87;
                        break;
                    case 1:
                        key = 45;
                        break;
                    case 2:
                        key = 39;
                        break;
                    case 3:
                        key = 85;
                        break;
                    default:
                        key = 53;
                        break;
                }
                chars[pos] = (char) (key ^ chars[pos]);
                pos++;
            } while (pos < chars.length);
            String decoded = new String(chars).intern();
            switch (loop_index) {
                case 0:
                    str[index] = decoded;
                    string_obf = "";
                    loop_index = 1;
                    index = 2;
                    break;
                case 1:
                    str[index] = decoded;
                    string_obf = "";
                    loop_index = 2;
                    index = 3;
                    break;
                case 2:
                    str[index] = decoded;
                    string_obf = "";
                    loop_index = 3;
                    index = 4;
                    break;
                case 3:
                    str[index] = decoded;
                    string_obf = "";
                    loop_index = 4;
                    index = 5;
                    break;
                case 4:
                    str[index] = decoded;
                    string_obf = "";
                    loop_index = 5;
                    index = 6;
                    break;
                case 5:
                    str[index] = decoded;
                    string_obf = "";
                    loop_index = 6;
                    index = 7;
                    break;
                case 6:
                    str[index] = decoded;
                    string_obf = "";
                    loop_index = 7;
                    index = 8;
                    break;
                case 7:
                    str[index] = decoded;
                    string_obf = "";
                    loop_index = 8;
                    index = 9;
                    break;
                case 8:
                    str[index] = decoded;
                    string_obf = "";
                    loop_index = 9;
                    index = 10;
                    break;
                case 9:
                    str[index] = decoded;
                    string_obf = "";
                    loop_index = 10;
                    index = 11;
                    break;
                case 10:
                    str[index] = decoded;
                    string_obf = "";
                    loop_index = 11;
                    index = 12;
                    break;
                case 11:
                    str[index] = decoded;
                    string_obf = "";
                    loop_index = 12;
                    index = 13;
                    break;
                case 12:
                    str[index] = decoded;
                    string_obf = "";
                    loop_index = 13;
                    index = 14;
                    break;
                case 13:
                    str[index] = decoded;
                    string_obf = "";
                    loop_index = 14;
                    index = 15;
                    break;
                case 14:
                    str[index] = decoded;
                    string_obf = "";
                    loop_index = 15;
                    index = 16;
                    break;
                case 15:
                    str[index] = decoded;
                    string_obf = "";
                    loop_index = 16;
                    index = 17;
                    break;
                case 16:
                    str[index] = decoded;
                    string_obf = "";
                    loop_index = 17;
                    index = 18;
                    break;
                case 17:
                    str[index] = decoded;
                    string_obf = "";
                    loop_index = 18;
                    index = 19;
                    break;
                case 18:
                    str[index] = decoded;
                    string_obf = "";
                    loop_index = 19;
                    index = 20;
                    break;
                case 19:
                    str[index] = decoded;
                    string_obf = "";
                    loop_index = 20;
                    index = 21;
                    break;
                case 20:
                    str[index] = decoded;
                    string_obf = "";
                    loop_index = 21;
                    index = 22;
                    break;
                case 21:
                    str[index] = decoded;
                    string_obf = "";
                    loop_index = 22;
                    index = 23;
                    break;
                case 22:
                    str[index] = decoded;
                    string_obf = "";
                    loop_index = 23;
                    index = 24;
                    break;
                case 23:
                    str[index] = decoded;
                    string_obf = "";
                    loop_index = 24;
                    index = 25;
                    break;
                case 24:
                    str[index] = decoded;
                    string_obf = "";
                    loop_index = 25;
                    index = 26;
                    break;
                case 25:
                    str[index] = decoded;
                    string_obf = "";
                    loop_index = 26;
                    index = 27;
                    break;
                case 26:
                    str[index] = decoded;
                    string_obf = "";
                    loop_index = 27;
                    index = 28;
                    break;
                case 27:
                    str[index] = decoded;
                    string_obf = "";
                    loop_index = 28;
                    index = 29;
                    break;
                case 28:
                    str[index] = decoded;
                    string_obf = "";
                    loop_index = 29;
                    index = 30;
                    break;
                case 29:
                    str[index] = decoded;
                    string_obf = "";
                    loop_index = 30;
                    index = 31;
                    break;
                case 30:
                    str[index] = decoded;
                    string_obf = "";
                    loop_index = 31;
                    index = 32;
                    break;
                case 31:
                    str[index] = decoded;
                    string_obf = "";
                    loop_index = 32;
                    index = 33;
                    break;
                case 32:
                    str[index] = decoded;
                    string_obf = "";
                    loop_index = 33;
                    index = 34;
                    break;
                case 33:
                    str[index] = decoded;
                    string_obf = "";
                    loop_index = 34;
                    index = 35;
                    break;
                case 34:
                    str[index] = decoded;
                    string_obf = "";
                    loop_index = 35;
                    index = 36;
                    break;
                case 35:
                    str[index] = decoded;
                    string_obf = "";
                    loop_index = 36;
                    index = 37;
                    break;
                case 36:
                    str[index] = decoded;
                    string_obf = "";
                    loop_index = 37;
                    index = 38;
                    break;
                case 37:
                    str[index] = decoded;
                    string_obf = "";
                    loop_index = 38;
                    index = 39;
                    break;
                case 38:
                    str[index] = decoded;
                    string_obf = "";
                    loop_index = 39;
                    index = 40;
                    break;
                case 39:
                    str[index] = decoded;
                    string_obf = "";
                    loop_index = 40;
                    index = 41;
                    break;
                case 40:
                    str[index] = decoded;
                    strings = str;
                    break decodeLoop;
                default:
                    str[index] = decoded;
                    string_obf = "";
                    loop_index = 0;
                    index = 1;
                    break;
            }
        }
    }

    /**
     * Stores one user asynchronously: a count query decides between updating the existing row and
     * inserting a new one. The future resolves to false at once for a null user; otherwise it
     * resolves to the update's success or to whether the insert produced a positive row ID.
     */
    public static AsyncResult<Boolean> saveUserAsync(final UserEntity user) {
        if (user == null) {
            Logger.e(strings[6], strings[41]);
            return AsyncResult.of(false);
        }
        // Gender is normalized before any column values are built, so the stored gender string and
        // the enum agree.
        normalizeGender(user);
        final String userName = user.getUserName();
        final String appKey = user.getAppKey();

        AsyncResult existsFuture;
        // When the existence check is declined the user is treated as new, so the insert path runs
        // even if a matching row exists.
        if (!CommonUtils.isEnabled(strings[20])) {
            existsFuture = AsyncResult.of(false);
        } else {
            String where = SqlColumns.buildWhereClause(new String[] { strings[9], strings[8] });
            // Count query built from strings[35] plus a name-and-app-key condition; hasRecord
            // turns the cursor into a boolean and closes it.
            existsFuture = DbOperations.queryCursor(strings[35] + where, new String[] { userName, appKey })
                .then(new DeferredCallback() {
                    @Override
                    public Object run(AsyncResult result) throws Exception {
                        return hasRecord((Cursor) result.get());
                    }
                });
        }

        // chain is used here because both branches return another AsyncResult, while the then
        // callbacks in this class return plain values.
        return existsFuture.chain(new DeferredCallback() {
            @Override
            public Object run(AsyncResult result) throws Exception {
                if (((Boolean) result.get()).booleanValue()) {
                    // An existing row gets only the base columns, so its blacklist, no-disturb and
                    // note columns keep their stored values; a change notification is requested.
                    return updateUserAsync(user, true, false, false, false);
                } else {
                    // A new row is written with every optional column group; any row ID above zero
                    // counts as success, so zero or a negative failure ID yields false.
                    return insertUser(user).then(new DeferredCallback() {
                        @Override
                        public Object run(AsyncResult inserted) throws Exception {
                            return ((Long) inserted.get()).longValue() > 0L;
                        }
                    });
                }
            }
        });

    }

    /**
     * Maps the raw gender string onto the Gender enum; a string matching none of the branches
     * leaves the entity's enum unchanged, and a null gender string throws NullPointerException at
     * equals.
     */
    private static void normalizeGender(UserEntity user){
        String gender = user.getGenderString();

        if (gender.equals("")) {
            user.setGender(UserInfo.Gender.unknown);
        } else if (gender.equals("")) {
            user.setGender(UserInfo.Gender.male);
        } else if (gender.equals("")) {
            user.setGender(UserInfo.Gender.female);
        }
    }

    /**
     * Synchronous counterpart of saveUserAsync: checks whether a row with the user's name and app
     * key exists, then updates it or inserts a new one, and returns whether the write succeeded. A
     * null user is logged and yields false without touching the database.
     */
    public static boolean upsertUser(UserEntity user, boolean shouldNotifyChange, boolean withBlacklist,
                                     boolean withNoDisturb, boolean withNote) {
        if (user == null) {
            Logger.e(strings[6], strings[13]);
            return false;
        }
        normalizeGender(user);

        String userName = user.getUserName();
        String appKey = user.getAppKey();
        // existsUser returns false when its check is declined, which routes the user to the insert
        // path below.
        if (existsUser(userName, appKey)) {

            boolean success = false;
            // The update is gated separately by strings[14]; when declined, nothing is written and
            // false is returned even though the row exists.
            if (CommonUtils.isEnabled(strings[14]) && user != null) {
                // Only the optional groups whose flags are set go into the update, so columns for
                // unset groups keep their stored values.
                ContentValues valuesToUpdate = buildValues(user, withBlacklist, withNoDisturb, withNote);

                String where = SqlColumns.buildWhereClause(new String[] { strings[9], strings[8] });
                String[] whereArgs = new String[] { userName, appKey };

                success = DbOperations.updateSync(strings[3], valuesToUpdate, where, whereArgs);
                // Cache and file refresh run only on a successful update and only when the caller
                // asked for notification.
                if (success && shouldNotifyChange) {
                    notifyUserChange(user, valuesToUpdate);
                }
            }
            return success;
        } else {
            // Inserts ignore the three column flags and always write every group, so a new row
            // starts with explicit blacklist, no-disturb and note values.
            ContentValues valuesToInsert = buildValues(user, true, true, true);
            long result = DbOperations.insertSync(strings[3], valuesToInsert);
            if (result > 0) {
                // Unlike the update branch, an insert notifies on success regardless of
                // shouldNotifyChange.
                notifyUserChange(user, valuesToInsert);
            }
            return result > 0;
        }
    }

    /**
     * Builds the column values for a write; the eleven base columns (ID, name, nickname,
     * signature, gender string, avatar path, region, avatar, app key, star, address) are always
     * present, and each flag adds one optional group. Because an update writes only the keys
     * present, passing false for a flag leaves that group's columns unchanged in an existing row.
     */
    private static ContentValues buildValues(UserEntity user, boolean withBlacklist,
                                             boolean withNoDisturb, boolean withNote) {
        ContentValues values = new ContentValues();

        values.put(strings[11], Long.valueOf(user.getUserID()));
        values.put(strings[9], user.getUserName());
        values.put(strings[16], user.getNickname());
        values.put(strings[24], user.getSignature());
        values.put(strings[29], user.getGenderString());
        values.put(strings[0], user.getAvatarPath());
        values.put(strings[1], user.getRegion());
        values.put(strings[25], user.getAvatar());
        values.put(strings[8], user.getAppKey());
        values.put(strings[28], Integer.valueOf(user.getStar()));
        values.put(strings[27], user.getAddress());

        if (withBlacklist) {
            values.put(strings[23], Integer.valueOf(user.getBlacklist()));
        }
        if (withNoDisturb) {
            values.put(strings[7], Integer.valueOf(user.getNoDisturb()));
        }
        if (withNote) {
            // The friend flag is stored as 1 or 0, matching readUser, which treats only the value
            // 1 as a friend.
            values.put(strings[26], Integer.valueOf(user.isFriend() ? 1 : 0));
            values.put(strings[15], user.getNotename());
            values.put(strings[12], user.getNoteText());
        }

        return values;
    }

    /**
     * Looks up a user by ID; see findUserByWhere for the null cases.
     */
    protected static UserEntity findUserById(long userId) {
        String where = SqlColumns.buildWhereClause(new String[] { strings[11] });
        String[] whereArgs = new String[] { String.valueOf(userId) };
        return findUserByWhere(where, whereArgs);
    }

    /**
     * Looks up a user by the user-name and app-key pair; see findUserByWhere for the null cases.
     */
    protected static UserEntity findUserByNameAndAppKey(String userName, String appKey) {
        String where = SqlColumns.buildWhereClause(new String[] { strings[9], strings[8] });
        String[] whereArgs = new String[] { userName, appKey };
        return findUserByWhere(where, whereArgs);
    }

    /**
     * Returns null when the lookup is declined by CommonUtils.isEnabled or when no row matches;
     * with several matching rows, readFirstUser keeps the last one the cursor yields.
     */
    private static UserEntity findUserByWhere(String where, String[] whereArgs) {

        UserEntity entity = null;

        if (CommonUtils.isEnabled(strings[20])) {
            Cursor cursor = DbOperations.query(strings[3], null, where, whereArgs, null, null);
            entity = readFirstUser(cursor);
        }

        return entity;
    }

    /**
     * Builds the ID part of an IN-style condition: strings[22] followed by each ID in list order.
     * Returns null for a null or empty list, which findUsersByIds treats as nothing to query.
     */
    private static String buildIdInClause(List<Long> ids) {
        if (ids != null && ids.size() > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append(strings[22]);
            int size = ids.size();
            for (int i = 0; i < size; i++) {

                if (i == size - 1) {

                    builder.append(ids.get(i)).append("");
                } else {
                    builder.append(ids.get(i)).append("");
                }
            }

            return builder.toString();
        }
        return null;
    }

    /**
     * Reads every row matching strings[36]; returns null when the read is declined, otherwise a
     * list that is empty when no rows match.
     */
    public static List<UserInfo> getAllUsers() {
        List<UserInfo> users = null;
        if (CommonUtils.isEnabled(strings[37])) {

            Cursor cursor = DbOperations
                .query(strings[3], null, strings[36], null, null, null);
            users = readUserList(cursor);
        }
        return users;
    }

    /**
     * Loads the users whose IDs appear in ids, optionally capped by limit, where -1 means no
     * limit. Returns an empty list when the read is declined or the ID list is empty; ids must not
     * be null, since addAll on null throws NullPointerException.
     */
    protected static List<UserEntity> findUsersByIds(List<Long> ids, int limit) {

        List<UserEntity> users = new ArrayList<UserEntity>();

        if (!CommonUtils.isEnabled(strings[33])) {
            return users;
        }

        List<Long> ids_ = new ArrayList<Long>();
        // Working copy of the IDs that collectUsers consumes to admit at most one row per
        // requested ID; the caller's list is left untouched.
        ids_.addAll(ids);

        // An empty condition leaves where null, which returns the empty list below instead of
        // running an unconditioned query.
        String where = buildIdInClause(ids);
        if (TextUtils.isEmpty(where)) {
            Logger.d(strings[6], strings[30]);
            where = null;
        } else {
            where = strings[32] + where;
            // A limit of 10, for example, appends strings[31] followed by 10 to the statement; any
            // value other than -1 is appended as given.
            if (-1 != limit) {
                where += strings[31] + limit;
            }
        }
        if (where == null) {
            return users;
        }

        // The assembled text is run as a complete statement with no bound arguments, since the IDs
        // and limit are numbers written into it directly.
        Cursor cursor = DbOperations.queryCursorSync(where, (String[]) null);
        users = collectUsers(cursor, users, ids_);

        return users;
    }

    /**
     * Reads the name and app key from the first row into a two-slot array; with no row both slots
     * stay null. The cursor is closed on every path.
     */
    private static String[] readNameAndAppKey(Cursor cursor) {
        String[] ret = new String[2];
        if (cursor != null && cursor.getCount() > 0) {
            try {
                if (cursor.moveToNext()) {
                    ret[0] = cursor.getString(cursor.getColumnIndex(strings[9]));
                    ret[1] = cursor.getString(cursor.getColumnIndex(strings[8]));
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }

        return ret;
    }

    /**
     * Returns null when the lookup is declined, which callers must tell apart from an array whose
     * two slots are null because no row matched.
     */
    protected static String[] findNameAndAppKey(long userId) {
        String[] ret = null;
        if (CommonUtils.isEnabled(strings[34])) {

            String where = SqlColumns.buildWhereClause(new String[] { strings[11] });
            Cursor cursor = DbOperations.query(strings[3], new String[] { strings[9],
                                                   strings[8] }, where,
                                               new String[] { String.valueOf(userId) }, null, null);

            ret = readNameAndAppKey(cursor);
        }
        return ret;
    }

    // Get by UserId

    protected static String getNoteText(long userId) {
        // This getter and the four below read one column of the row with this user ID without any
        // CommonUtils.isEnabled check; a missing row yields an empty string here and in
        // getNotename, and 0 from the int getters.
        return queryStringWhere(strings[11], new String[] { String.valueOf(userId) },
                                strings[12]);
    }

    protected static String getNotename(long userId) {
        return queryStringWhere(strings[11], new String[] { String.valueOf(userId) },
                                strings[15]);
    }

    protected static int getBlacklist(long userId) {
        return queryIntWhere(strings[11], new String[] { String.valueOf(userId) },
                             strings[23]);
    }

    protected static int getNoDisturb(long userId) {
        return queryIntWhere(strings[11], new String[] { String.valueOf(userId) },
                             strings[7]);
    }

    protected static int getFriendFlag(long userId) {
        // Returns the stored friend flag as written by buildValues or setFriendFlag, normally 1 or
        // 0.
        return queryIntWhere(strings[11], new String[] { String.valueOf(userId) },
                             strings[26]);
    }

    // UserId getter

    protected static long getUserIdByNameAndAppKey(String userName, String appKey) {
        // Zero doubles as not found and as lookup declined, so callers cannot tell the two apart.
        long userId = 0;
        if (CommonUtils.isEnabled(strings[38])) {

            String where = SqlColumns.buildWhereClause(new String[] { strings[9], strings[8] });
            Cursor cursor = DbOperations.query(strings[3],
                                               new String[] { strings[11] }, where,
                                               new String[] { userName, appKey }, null, null);
            userId = readUserId(cursor);
        }
        return userId;
    }

    /**
     * Reads the ID column from the first row, returns 0 when there is none, and closes the cursor
     * on every path.
     */
    private static long readUserId(Cursor cursor) {
        long userId = 0;
        if (cursor != null && cursor.getCount() > 0) {
            try {
                if (cursor.moveToNext()) {
                    userId = cursor.getLong(cursor.getColumnIndex(strings[11]));
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return userId;
    }

    /**
     * Uses the caller's SQLiteDatabase directly instead of DbOperations and matches on user name
     * only, so if the same name exists under several app keys, the ID of whichever row the cursor
     * yields first is returned. Zero means not found or declined.
     */
    protected static long queryUserId(SQLiteDatabase db, String username) {
        long userId = 0;

        if (CommonUtils.isEnabled(strings[21])) {

            String where = SqlColumns.buildWhereClause(new String[] { strings[9] });
            String[] whereArgs = new String[] { username };
            Cursor cursor = db.query(strings[3], new String[] { strings[11]
                                                              }, where, whereArgs, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                try {

                    if (cursor.moveToNext()) {
                        userId = cursor.getLong(cursor.getColumnIndex(strings[11]));
                    }
                } finally {
                    cursor.close();
                }
            } else if (cursor != null) {
                cursor.close();
            }
        }
        return userId;
    }

    /**
     * Synchronous existence check on the user-name and app-key pair using the same count query as
     * saveUserAsync; returns false when the check is declined.
     */
    protected static boolean existsUser(String userName, String appKey) {

        if (CommonUtils.isEnabled(strings[20])) {
            String where = SqlColumns.buildWhereClause(new String[] { strings[9], strings[8] });
            Cursor cursor = DbOperations.queryCursorSync(strings[35] + where,
                                                         new String[] { userName, appKey });
            return hasRecord(cursor);
        } else {

            return false;
        }

    }

    /**
     * Reads the count column strings[5] from each row, keeping the last value, and reports whether
     * it is above zero; a null or empty cursor counts as zero. The cursor is closed on every path,
     * and the count is logged.
     */
    private static boolean hasRecord(Cursor cursor) {
        int count = 0;
        if (cursor != null && cursor.getCount() > 0) {
            try {

                while (cursor.moveToNext()) {
                    count = cursor.getInt(cursor.getColumnIndex(strings[5]));
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }

        Logger.d(strings[6], strings[4] + count);
        return count > 0;
    }

    /**
     * Inserts a row with every optional column group and, for a positive row ID, runs the change
     * notification before passing the insert's own result through unchanged. There is no
     * CommonUtils.isEnabled check here.
     */
    protected static AsyncResult<Long> insertUser(final UserEntity user) {
        final ContentValues valuesToInsert = buildValues(user, true, true, true);
        return DbOperations.insert(strings[3], valuesToInsert)
            .chain(new DeferredCallback() {
            @Override
            public Object run(AsyncResult result) throws Exception {
                long rowId = ((Long) result.get()).longValue();
                if (rowId > 0) {
                    notifyUserChange(user, valuesToInsert);
                }
                return result;
            }
        });
    }

    /**
     * Asynchronously updates the row matching the user's name and app key with the base columns
     * plus the flagged groups. Resolves to false at once when the update is declined or the user
     * is null; otherwise resolves to the update's success, notifying only when it succeeded and
     * notifyChange is set.
     */
    protected static AsyncResult<Boolean> updateUserAsync(final UserEntity user, final boolean notifyChange, final boolean withBlacklist,
            final boolean withNoDisturb, final boolean withNotename) {

        if (!CommonUtils.isEnabled(strings[14]) || user == null) {
            return AsyncResult.of(false);
        }
        final ContentValues values = buildValues(user, withBlacklist, withNoDisturb, withNotename);

        String where = SqlColumns.buildWhereClause(new String[] { strings[9], strings[8] });
        String[] whereArgs = new String[] { user.getUserName(), user.getAppKey() };

        return DbOperations.update(strings[3], values, where, whereArgs).then(new DeferredCallback() {
            @Override
            public Object run(AsyncResult result) throws Exception {
                boolean success = ((Boolean) result.get()).booleanValue();
                if (success && notifyChange) {

                    notifyUserChange(user, values);
                }
                return success;
            }
        });

    }

    /**
     * This and the following set methods each build single-column values and delegate to
     * updateById, so they share its gating, its match by user ID and its cache refresh.
     */
    protected static AsyncResult<Boolean> setFriendFlag(long userId, int friendFlag) {
        ContentValues values = new ContentValues();
        values.put(strings[26], Integer.valueOf(friendFlag));
        return updateById(values, userId);
    }

    protected static AsyncResult<Boolean> setNotename(long userId, String notename) {
        ContentValues values = new ContentValues();
        values.put(strings[15], notename);
        return updateById(values, userId);
    }

    protected static AsyncResult<Boolean> setNoteText(long userId, String noteText) {
        ContentValues values = new ContentValues();
        values.put(strings[12], noteText);
        return updateById(values, userId);
    }

    protected static AsyncResult<Boolean> setSignature(long userId, String signature) {
        ContentValues values = new ContentValues();
        values.put(strings[24], signature);
        return updateById(values, userId);
    }

    /**
     * Converts the enum to the gender string stored by buildValues; the default branch covers any
     * other value, and a null gender throws NullPointerException at the switch.
     */
    protected static AsyncResult<Boolean> setGender(long userId, UserInfo.Gender gender) {
        String genderStr = "";
        switch (gender) {
        case male:
            genderStr = "";
            break;
        case female:
            genderStr = "";
            break;
        case unknown:
            genderStr = "";
            break;
        default:
            genderStr = "";
            break;
        }

        ContentValues values = new ContentValues();
        values.put(strings[29], genderStr);
        return updateById(values, userId);
    }

    protected static AsyncResult<Boolean> setRegion(long userId, String region) {
        ContentValues values = new ContentValues();
        values.put(strings[1], region);
        return updateById(values, userId);
    }

    protected static AsyncResult<Boolean> setAddress(long userId, String address) {
        ContentValues values = new ContentValues();
        values.put(strings[27], address);
        return updateById(values, userId);
    }

    protected static AsyncResult<Boolean> setAvatarPath(long userId, String avatarPath) {
        ContentValues values = new ContentValues();
        values.put(strings[0], avatarPath);
        return updateById(values, userId);
    }

    protected static AsyncResult<Boolean> setAvatar(long userId, String avatar) {
        ContentValues values = new ContentValues();
        values.put(strings[25], avatar);
        return updateById(values, userId);
    }

    protected static AsyncResult<Boolean> setNickname(long userId, String nickname) {
        ContentValues values = new ContentValues();
        values.put(strings[16], nickname);
        return updateById(values, userId);
    }

    protected static AsyncResult<Boolean> setNoDisturb(long userId, boolean noDisturb) {
        ContentValues values = new ContentValues();
        // Stored as 1 or 0, the same int form that readUser reads back into the entity.
        values.put(strings[7], noDisturb ? 1 : 0);
        return updateById(values, userId);
    }

    protected static AsyncResult<Boolean> setBlacklist(long userId, boolean blacklist) {
        ContentValues values = new ContentValues();
        values.put(strings[23], blacklist ? 1 : 0);
        return updateById(values, userId);
    }

    /**
     * Updates the row with this user ID using only the given columns and resolves to the update's
     * success. A declined update resolves to false at once; on success the user's name and app key
     * are looked up through UserFiles by ID, pushed to ConversationCache with the changed values,
     * and passed to notifyNoteChange.
     */
    private static AsyncResult<Boolean> updateById(final ContentValues values, final long userId) {
        if (!CommonUtils.isEnabled(strings[14])) {
            return AsyncResult.of(false);
        }

        String where = SqlColumns.buildWhereClause(new String[] { strings[11] });
        String whereArgs[] = new String[] { String.valueOf(userId) };

        return DbOperations.update(strings[3], values, where, whereArgs)
            .then(new DeferredCallback() {
            @Override
            public Object run(AsyncResult result) throws Exception {
                boolean success = ((Boolean) result.get()).booleanValue();
                if (success) {
                    String userName = UserFiles.getUserName(userId);
                    String appKey = UserFiles.getAppKey(userId);

                    ConversationCache.getInstance()
                        .updateSingleInfo(userName, appKey, values);
                    notifyNoteChange(userId, userName, appKey, values);

                }
                return success;
            }
        });
    }

    /**
     * Decides whether the single-conversation title must change after a write. A non-empty new
     * note name becomes the title; otherwise, if the stored note name is empty and the values
     * carry a non-empty nickname, that nickname becomes the title; in every other case the title
     * is left alone. For example, writing only a nickname for a user with no note name retitles
     * the conversation with that nickname.
     */
    private static void notifyNoteChange(long userId, String userName, String appKey,
                                         ContentValues values) {

        // Read from the database when this runs; the callers shown here call it only after their
        // write has reported success, so it reflects the stored value after that write.
        String oldNotename = queryStringWhere(strings[11],
                                              new String[] { String.valueOf(userId) }, strings[15]);
        // Despite the variable name, this is the nickname carried by the values being written, and
        // it is null when the write did not include that column.
        String oldNickname = values.getAsString(strings[16]);
        String newNotename = values.getAsString(strings[15]);
        String theNote = null;
        boolean needRefresh = false;

        if (!TextUtils.isEmpty(newNotename)) {
            Logger.d(strings[6], strings[17]);
            needRefresh = true;
            theNote = newNotename;
        } else if (TextUtils.isEmpty(oldNotename) && !TextUtils.isEmpty(oldNickname)) {
            Logger.d(strings[6], strings[19]);
            needRefresh = true;
            theNote = oldNickname;
        }
        if (needRefresh) {
            Logger.d(strings[6], strings[18] + theNote);
            ConversationCache.getInstance()
                .updateTitle(ConversationType.single, userName, appKey, theNote);
        }
    }

    /**
     * Propagates a successful insert or update in a fixed order: title via notifyNoteChange, then
     * the avatar file path when the entity has one, then the changed values to ConversationCache,
     * and finally a UserFiles refresh keyed by name, app key and ID.
     */
    private static void notifyUserChange(UserEntity user, ContentValues values) {
        String userName = user.getUserName();
        String appKey = user.getAppKey();
        long userId = user.getUserID();
        notifyNoteChange(userId, userName, appKey, values);
        if (user.getAvatarFile() != null) {
            Logger.d(strings[6], strings[10] + user.getAvatarFile());
            ConversationCache.getInstance()
                .updateDraftText(ConversationType.single, userName, appKey,
                                 user.getAvatarFile().getAbsolutePath());
        }
        ConversationCache.getInstance().updateSingleInfo(userName, appKey, values);

        UserFiles.refreshUserFiles(userName, appKey, userId);
    }

    /**
     * Reads one int column from the first row, returns 0 when there is none, and closes the cursor
     * on every path.
     */
    private static int queryInt(Cursor cursor, String column) {
        int value = 0;
        if (cursor != null && cursor.getCount() > 0) {
            try {

                if (cursor.moveToNext()) {
                    value = cursor.getInt(cursor.getColumnIndex(column));
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return value;
    }

    /**
     * The condition is the column name followed by strings[2], with whereArgsValues bound to it;
     * no CommonUtils.isEnabled check is made.
     */
    private static int queryIntWhere(String whereColumn, String[] whereArgsValues, String queryColumn) {
        String where = whereColumn + strings[2];

        Cursor cursor = DbOperations.query(strings[3], new String[] { queryColumn }, where,
                                           whereArgsValues, null, null);

        return queryInt(cursor, queryColumn);
    }

    /**
     * Reads one string column from the first row, returns an empty string when there is no row,
     * and closes the cursor on every path.
     */
    private static String readString(Cursor cursor, String column) {
        String value = "";
        if (cursor != null && cursor.getCount() > 0) {
            try {

                if (cursor.moveToNext()) {
                    value = cursor.getString(cursor.getColumnIndex(column));
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return value;
    }

    /**
     * Same condition scheme as queryIntWhere, with the value read through readString.
     */
    private static String queryStringWhere(String whereColumn, String[] whereArgsValues, String queryColumn) {
        String where = whereColumn + strings[2];

        Cursor cursor = DbOperations.query(strings[3], new String[] { queryColumn }, where,
                                           whereArgsValues, null, null);

        return readString(cursor, queryColumn);
    }

    /**
     * Maps every row to a user and closes the cursor; a null or empty cursor yields an empty list,
     * never null.
     */
    private static List<UserInfo> readUserList(Cursor cursor) {
        List<UserInfo> users = new ArrayList<UserInfo>();

        if (cursor != null && cursor.getCount() > 0) {
            try {

                while (cursor.moveToNext()) {

                    UserInfo userInfo = readUser(cursor);
                    users.add(userInfo);
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }

        return users;
    }

    /**
     * Adds a row only if its user ID can still be removed from ids_, so each requested ID admits
     * at most one row. With ids_ [3, 4] and rows for 3, 3 and 4, the first 3 is added, the second
     * is skipped because 3 is gone, and 4 is added, giving two users.
     */
    private static List<UserEntity> collectUsers(Cursor cursor, List<UserEntity> users, List<Long> ids_) {
        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    UserEntity entity = readUser(cursor);
                    boolean toAdd = ids_.remove(Long.valueOf(entity.getUserID()));
                    if (!toAdd) {
                        continue;
                    }
                    users.add(entity);
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return users;
    }

    /**
     * Despite the name, every row is read and the last one wins; null when the cursor is null or
     * empty. The cursor is closed on every path.
     */
    private static UserEntity readFirstUser(Cursor cursor) {
        UserEntity user = null;
        if (cursor != null && cursor.getCount() > 0) {

            try {

                while (cursor.moveToNext()) {

                    user = readUser(cursor);
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }

        return user;
    }

    /**
     * Maps the current row to a new UserEntity without moving the cursor; a null cursor yields
     * null.
     */
    private static UserEntity readUser(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        UserEntity user = new UserEntity();
        user.setUserID(cursor.getLong(cursor.getColumnIndex(strings[11])));
        user.setUserName(cursor.getString(cursor.getColumnIndex(strings[9])));
        user.setNickname(cursor.getString(cursor.getColumnIndex(strings[16])));
        user.setNotename(cursor.getString(cursor.getColumnIndex(strings[15])));
        user.setNoteText(cursor.getString(cursor.getColumnIndex(strings[12])));
        user.setSignature(cursor.getString(cursor.getColumnIndex(strings[24])));
        user.setAvatarPath(cursor.getString(cursor.getColumnIndex(strings[0])));
        user.setRegion(cursor.getString(cursor.getColumnIndex(strings[1])));
        user.setAddress(cursor.getString(cursor.getColumnIndex(strings[27])));
        user.setStar(cursor.getInt(cursor.getColumnIndex(strings[28])));
        user.setBlacklist(cursor.getInt(cursor.getColumnIndex(strings[23])));
        user.setNoDisturb(cursor.getInt(cursor.getColumnIndex(strings[7])));
        String genderStr = cursor.getString(cursor.getColumnIndex(strings[29]));

        // Only a stored value of exactly 1 means friend; any other value, including 0, reads as
        // not a friend.
        user.setFriend((cursor.getInt(cursor.getColumnIndex(strings[26])) == 1) ? true : false);
        if (genderStr.equals("")) {
            user.setGender(UserInfo.Gender.unknown);
        } else if (genderStr.equals("")) {
            user.setGender(UserInfo.Gender.male);
        } else if (genderStr.equals("")) {
            user.setGender(UserInfo.Gender.female);
        }
        // The raw stored gender string is kept alongside the enum, so a value matching none of the
        // branches still survives the round trip.
        user.setGenderString(genderStr);
        user.setAvatar(cursor.getString(cursor.getColumnIndex(strings[25])));

        String appKey = cursor.getString(cursor.getColumnIndex(strings[8]));
        // A row without an app key gets the current app key in the returned entity and, when
        // CommonUtils.isEnabled accepts strings[40], that key is also written to every row with
        // this user name. The write is asynchronous and not awaited, so the row may still be empty
        // when this method returns.
        if (TextUtils.isEmpty(appKey)) {

            user.setAppKey(JCoreInterface.getAppKey());

            final String userName = user.getUserName();

            if (CommonUtils.isEnabled(strings[40])) {
                // Without a user name there is no row to match, so the write-back is skipped with
                // a warning.
                if (userName == null) {
                    Logger.w(strings[6], strings[39]);
                    AsyncResult.of(Boolean.valueOf(false));
                } else {
                    ContentValues values = new ContentValues();
                    values.put(strings[8], JCoreInterface.getAppKey());
                    String where = SqlColumns.buildWhereClause(new String[] { strings[9] });
                    // The write-back matches by user name only, so it fills the app key column on
                    // every row with that name.
                    String[] whereArgs = new String[] { userName
                                                      };

                    DbOperations.update(strings[3], values, where, whereArgs);
                }
            } else {
                AsyncResult.of(false);
            }

        } else {
            user.setAppKey(appKey);
        }

        return user;
    }

}

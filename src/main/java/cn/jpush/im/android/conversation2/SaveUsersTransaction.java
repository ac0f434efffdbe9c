/*
 * Writes a batch of user records to the local user table as one DbOperations.Transaction. The
 * constructor captures the list and four flags, and execute hands each UserEntity, with the same
 * flags, to UserTable.upsertUser, which updates an existing row or inserts a new one. The boolean
 * that upsertUser returns for each user is not collected, and execute itself yields null.
 */
package cn.jpush.im.android.conversation2;

import cn.jpush.im.android.conversation.UserEntity;
import cn.jpush.im.android.message.Logger;
import cn.jpush.im.android.task.AsyncResult;

import java.util.List;

final class SaveUsersTransaction implements DbOperations.Transaction {
    /**
     * Three-entry table filled once by the static block; slot 1 is the log tag and slots 2 and 0
     * are the messages logged before and after the batch.
     */
    private static final String[] strings;
    /**
     * Raw list whose elements are cast to UserEntity in execute, so any element of another type
     * throws ClassCastException partway through the batch, after earlier users were already
     * written.
     */
    final List users;
    /**
     * Forwarded as shouldNotifyChange, which upsertUser consults only when it updates an existing
     * row; inserted rows trigger change notification whether or not this is set.
     */
    final boolean notify;
    /**
     * This and the next two flags pick which optional column groups buildValues includes on the
     * update path; upsertUser's insert path writes all groups regardless of them.
     */
    final boolean withBlacklist;
    final boolean withNoDisturb;
    final boolean withNote;

    static {
        // loop_index steps from -1 to 0 to 1, so the three passes fill slots 0, 1 and 2 in that
        // order, and the third pass publishes the array to strings.
        String[] str = new String[3];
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
                        key = 79;
                        break;
                    case 1:
                        key = 75;
                        break;
                    case 2:
                        key = 30;
                        break;
                    case 3:
                        key = 45;
                        break;
                    default:
                        key = 68;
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

    SaveUsersTransaction(List users, boolean notify, boolean withBlacklist, boolean withNoDisturb,
                         boolean withNote) {
        this.users = users;
        this.notify = notify;
        this.withBlacklist = withBlacklist;
        this.withNoDisturb = withNoDisturb;
        this.withNote = withNote;
    }

    @Override
    public AsyncResult<Void> execute() {
        // The start and end log lines bracket the loop, so a missing end line means an upsert
        // threw.
        Logger.d(strings[1], strings[2]);
        // Users are written one at a time in list order; an empty list writes nothing and only
        // logs.
        for (UserEntity user : (List<UserEntity>) users) {
            UserTable.upsertUser(user, notify, withBlacklist, withNoDisturb, withNote);
        }
        Logger.d(strings[1], strings[0]);

        // Callers get null rather than an AsyncResult and must not dereference the return value.
        return null;
    }
}

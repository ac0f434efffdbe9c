/*
 * Static helpers that write and read per-table message records through DbOperations, with column
 * names and SQL fragments taken from two string arrays built in the static initializer.
 * saveMessages runs inside a transaction: it trims the conversation's received-id set, then
 * inserts one row per message and records its server id on the conversation, so the rows and that
 * set advance together. queryServerIds reads those ids back as a set, and deleteByUser builds a
 * statement around a name and executes it directly.
 */
package cn.jpush.im.android.conversation2;

import android.content.ContentValues;
import android.database.Cursor;

import cn.jpush.im.android.common.Result;
import cn.jpush.im.android.conversation.ChatMessage;
import cn.jpush.im.android.conversation.ConversationImpl;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Data access helpers for message tables.
 */
public final class MessageDao {
    /**
     * Builds a two-column row holding the server message id and the given value, then returns the
     * Result from DbOperations.insert unchanged.
     */
    public static Result<Long> insertRecord(long serverMessageId,long value,String tableName){
        ContentValues values = new ContentValues();
        values.put(sqlStrings[1],Long.valueOf(serverMessageId));
        values.put(sqlStrings[5],Long.valueOf(value));
        return DbOperations.insert(tableName,values);
    }
    /**
     * Save received messages into database.
     * @param conversation conversation
     * @param messages list of [ChatMessage]
     * @param tableName table name
     */
    public static Result<Void> saveMessages(final ConversationImpl conversation,final Collection<ChatMessage> messages,final String tableName){
        return DbOperations.runInTransaction(new DbOperations.Transaction() {
            @Override
            public final Result<Void> execute() {
                // Trimming runs before any insert, so ids added by the loop below are not removed
                // by this call.
                conversation.trimReceivedMsgIds();
                Iterator<ChatMessage> iterator = messages.iterator();
                while (iterator.hasNext()) {
                    ChatMessage chatMessage = iterator.next();
                    long serverMessageId = chatMessage.getServerMessageId();
                    ContentValues values = new ContentValues();
                    values.put(messageColumns[0],Long.valueOf(serverMessageId));
                    values.put(messageColumns[1],Long.valueOf(chatMessage.getCreateTime()));
                    DbOperations.insertSync(tableName,values);
                    // The id is recorded only after insertSync returns, keeping the conversation's
                    // id set in step with rows written here; duplicate ids in messages still
                    // produce one insert each.
                    conversation.addReceivedMsgId(serverMessageId);
                }
                // Null is the transaction body's own result; the caller receives whatever
                // runInTransaction returns for it.
                return null;
            }
        });
    }
    public static void deleteByUser(String name){
        // The statement is assembled as plain text from fragments 4, 2 and 3, with the name
        // inserted twice, and handed to execSql without argument binding.
        DbOperations.execSql(new StringBuilder(sqlStrings[4]).append(name).append(sqlStrings[2]).append(name).append(sqlStrings[3]).toString());
    }
    public static Set<Long> queryServerIds(String tableName){
        HashSet<Long> ids = new HashSet<Long>();
        // A null cursor or one with no rows leaves the set empty.
        Cursor cursor = DbOperations.query(tableName,null,null,null,sqlStrings[0],null);
        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    // Reads the column named by sqlStrings[1], the same key insertRecord stores
                    // the server id under; repeated ids collapse into one set entry.
                    ids.add(Long.valueOf(cursor.getLong(cursor.getColumnIndex(sqlStrings[1]))));
                }
            }finally {
                cursor.close();
            }
        } else if (cursor != null) {
            // Closed here too, so a cursor with no rows is still released.
            cursor.close();
        }
        return ids;
    }
    private static final String[] sqlStrings;
    private static final String[] messageColumns;
    // Decodes the XOR-encoded string tables.
    static{
        String[] encoded = {"", "", "", "", "", ""};
        String[] decoded = new String[6];
        // Each char is XORed with a key picked by its position mod 5, and the result is interned;
        // messageColumns below is built the same way with a different key cycle.
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                char key;
                switch(j%5){
                    case 0:
                        key='E';
                        break;
                    case 1:
                        key='\031';
                        break;
                    case 2:
                        key='H';
                        break;
                    case 3:
                        key='9';
                        break;
                    default:
                        key='l';
                        break;
                }
                chars[j]=(char)(key^chars[j]);
            }
            decoded[i]=new String(chars).intern();
        }
        sqlStrings = decoded;

        String[] encodedColumns = {"", ""};
        String[] decodedColumns = new String[2];
        // Entries 0 and 1 name the columns that saveMessages fills with a message's server id and
        // create time.
        for (int i = 0; i < encodedColumns.length; i++) {
            char[] chars = encodedColumns[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                char key;
                switch(j%5){
                    case 0:
                        key='y';
                        break;
                    case 1:
                        key='=';
                        break;
                    case 2:
                        key='\006';
                        break;
                    case 3:
                        key='0';
                        break;
                    default:
                        key='H';
                        break;
                }
                chars[j]=(char)(key^chars[j]);
            }
            decodedColumns[i]=new String(chars).intern();
        }
        messageColumns = decodedColumns;
    }
}

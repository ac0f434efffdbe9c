/*
 * Static helpers that send table and raw-SQL operations to the session of the ImDatabaseHelper
 * singleton bound to AppContext.context, in blocking and AsyncResult-returning forms. Every method
 * first passes a string to CommonUtils.isReady. When that returns false it skips the database and
 * returns a fallback: null for cursors, 0 for insert row ids, false for update and delete, and a
 * null-valued result for the transaction. execSql does nothing in that case. The table-based
 * methods build the checked string by appending the table name to an entry of sqlStrings, so the
 * check also sees the table. The array is filled once in the static initializer, before any method
 * can run.
 */
package cn.jpush.im.android.conversation2;

import android.content.ContentValues;
import android.database.Cursor;

import cn.jpush.im.android.AppContext;
import cn.jpush.im.android.async.AsyncResult;
import cn.jpush.im.android.database.DbSession;
import cn.jpush.im.android.database.ImDatabaseHelper;
import cn.jpush.im.android.message.CommonUtils;

import java.util.concurrent.Callable;

public final class DbOperations {
    
    /**
     * Nine strings built once when the class loads, each used as the whole argument, or as the
     * prefix, of a CommonUtils.isReady call. By use below: 0 is for query, 1 for insertSync, 2 for
     * queryCursor and queryCursorSync, 3 for delete and deleteSync, 4 for execSql, 5 for
     * runInTransaction, 6 for update, 7 for updateSync and 8 for insert.
     */
    private static final String[] sqlStrings = new String[9];

    static {
        // XOR-decode the obfuscated strings with a five-byte rolling key
        String source = "";
        char buff[] = source.toCharArray();
        // Each character is XORed with a key chosen by its index modulo 5: indexes 0, 5, 10… use
        // 62, then 77, 48, 9 and 22 for remainders 1 to 4. For example, index 7 has remainder 2
        // and uses 48. The same key cycle is repeated for all nine entries.
        for (int i = 0, len = buff.length; i < len; i++)
            buff[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 22 : 9 : 48 : 77 : 62;
        
        sqlStrings[0] = new String(buff).intern();
        source = "";
        buff = source.toCharArray();
        for (int i = 0, len = buff.length; i < len; i++)
            buff[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 22 : 9 : 48 : 77 : 62;
        
        sqlStrings[1] = new String(buff).intern();
        source = "";
        buff = source.toCharArray();
        for (int i = 0, len = buff.length; i < len; i++)
            buff[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 22 : 9 : 48 : 77 : 62;
        
        sqlStrings[2] = new String(buff).intern();
        source = "";
        buff = source.toCharArray();
        for (int i = 0, len = buff.length; i < len; i++)
            buff[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 22 : 9 : 48 : 77 : 62;
        
        sqlStrings[3] = new String(buff).intern();
        source = "";
        buff = source.toCharArray();
        for (int i = 0, len = buff.length; i < len; i++)
            buff[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 22 : 9 : 48 : 77 : 62;
        
        sqlStrings[4] = new String(buff).intern();
        source = "";
        buff = source.toCharArray();
        for (int i = 0, len = buff.length; i < len; i++)
            buff[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 22 : 9 : 48 : 77 : 62;
        
        sqlStrings[5] = new String(buff).intern();
        source = "";
        buff = source.toCharArray();
        for (int i = 0, len = buff.length; i < len; i++)
            buff[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 22 : 9 : 48 : 77 : 62;
        
        sqlStrings[6] = new String(buff).intern();
        source = "";
        buff = source.toCharArray();
        for (int i = 0, len = buff.length; i < len; i++)
            buff[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 22 : 9 : 48 : 77 : 62;
        
        sqlStrings[7] = new String(buff).intern();
        source = "";
        buff = source.toCharArray();
        for (int i = 0, len = buff.length; i < len; i++)
            buff[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 22 : 9 : 48 : 77 : 62;
        
        sqlStrings[8] = new String(buff).intern();
    }

    /**
     * Runs the query on the calling thread and returns the live Cursor, or null when the check on
     * sqlStrings[0] plus the table fails. Callers own the cursor, must close it, and must accept
     * null.
     */
    protected static Cursor query(String table, String[] projection, String selection, String[] selectionArgs, String groupBy, String sortOrder) {
        if (!CommonUtils.isReady(new StringBuilder(sqlStrings[0]).append(table).toString()))
            return null;
        DbSession session = ImDatabaseHelper.getInstance(AppContext.context).acquireSession();
        return session.query(table, projection, selection, selectionArgs, groupBy, sortOrder);
    }

    /**
     * The unit of work for runInTransaction. The caller invokes execute and discards its result,
     * so the transaction spans only what execute does before it returns.
     */
    public interface Transaction {

        AsyncResult<Void> execute();
    }


    /**
     * Hands the work to AsyncResult.call together with DbSession.executor and returns that
     * AsyncResult, whose value is null. If the check on sqlStrings[5] fails, an already completed
     * null result is returned and execute is never called.
     */
    public static AsyncResult<Void> runInTransaction(Transaction transaction) {
        if (!CommonUtils.isReady(sqlStrings[5]))
            return AsyncResult.forResult(null);
        return AsyncResult.call(new Callable() {
            private Void run() throws Exception {
                DbSession session = ImDatabaseHelper.getInstance(AppContext.context).acquireSession();
                // setTransactionSuccessful is reached only if execute returns without throwing.
                // The finally block ends the transaction on both paths, so an exception never
                // leaves the session with an open transaction.
                session.beginTransaction();
                try {
                    transaction.execute();
                    session.setTransactionSuccessful();
                } finally {
                    session.endTransaction();
                }
                return null;
            }

            // Callable is used without a type argument, so call returns Object and only forwards
            // to run.
            @Override
            public final Object call() throws Exception {
                return run();
            }

        }, DbSession.executor);
    }

    /**
     * Asynchronous insert whose result carries the new row id. When the check on sqlStrings[8]
     * plus the table fails, it returns a completed 0 instead. A completed null-valued AsyncResult
     * is passed as the first argument to insertAsync.
     */
    protected static AsyncResult<Long> insert(String table, ContentValues initialValues) {
        if (!CommonUtils.isReady(new StringBuilder(sqlStrings[8]).append(table).toString()))
            return AsyncResult.forResult(Long.valueOf(0L));
        DbSession session = ImDatabaseHelper.getInstance(AppContext.context).acquireSession();
        return session.insertAsync(AsyncResult.forResult(null), table, initialValues);
    }

    /**
     * Asynchronous counterpart of updateSync, but it checks sqlStrings[6] instead of
     * sqlStrings[7]. On a failed check it returns a completed false without touching the session.
     */
    protected static AsyncResult<Boolean> update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        if (!CommonUtils.isReady(new StringBuilder(sqlStrings[6]).append(table).toString()))
            return AsyncResult.forResult(Boolean.valueOf(false));
        DbSession session = ImDatabaseHelper.getInstance(AppContext.context).acquireSession();
        return session.updateAsync(AsyncResult.forResult(null), table, values, whereClause, whereArgs);
    }

    /**
     * Uses the same check string as deleteSync, so both change together. On a failed check it
     * returns a completed false.
     */
    protected static AsyncResult<Boolean> delete(String table, String whereClause, String[] whereArgs) {
        if (!CommonUtils.isReady(new StringBuilder(sqlStrings[3]).append(table).toString()))
            return AsyncResult.forResult(Boolean.valueOf(false));
        DbSession session = ImDatabaseHelper.getInstance(AppContext.context).acquireSession();
        return session.deleteAsync(AsyncResult.forResult(null), table, whereClause, whereArgs);
    }

    /**
     * Raw SQL has no table name, so the check string is sqlStrings[2] alone, the same as
     * queryCursorSync. On failure the result completes with a null cursor, which callers must
     * handle.
     */
    protected static AsyncResult<Cursor> queryCursor(String sql, String[] params) {
        if (!CommonUtils.isReady(sqlStrings[2]))
            return AsyncResult.forResult(null);
        DbSession session = ImDatabaseHelper.getInstance(AppContext.context).acquireSession();
        return session.rawQueryAsync(AsyncResult.forResult(null), sql, params);
    }

    /**
     * Returns nothing, so a failed check on sqlStrings[4] is silent and the statement is simply
     * not run.
     */
    protected static void execSql(String sql) {
        if (CommonUtils.isReady(sqlStrings[4])) {
            DbSession session = ImDatabaseHelper.getInstance(AppContext.context).acquireSession();
            session.execSQL(sql);
        }
    }

    /**
     * Blocks the calling thread. It returns the row id from session.insert, or 0 when the check
     * fails, the same fallback as insert.
     */
    protected static long insertSync(String table, ContentValues initialValues) {
        if (!CommonUtils.isReady(new StringBuilder(sqlStrings[1]).append(table).toString())) return 0L;
        DbSession session = ImDatabaseHelper.getInstance(AppContext.context).acquireSession();
        return session.insert(table, initialValues);
    }

    /**
     * Blocking version of queryCursor. It returns the live cursor, or null on a failed check, and
     * callers must close the cursor.
     */
    protected static Cursor queryCursorSync(String sql, String[] params) {
        if (!CommonUtils.isReady(sqlStrings[2]))
            return null;
        DbSession session = ImDatabaseHelper.getInstance(AppContext.context).acquireSession();
        return session.rawQuery(sql, params);
    }

    /**
     * The only public synchronous write helper here. It returns false when the check on
     * sqlStrings[7] plus the table fails.
     */
    public static boolean updateSync(String table, ContentValues values, String whereClause, String[] whereArgs) {
        if (!CommonUtils.isReady(new StringBuilder(sqlStrings[7]).append(table).toString())) return false;
        DbSession session = ImDatabaseHelper.getInstance(AppContext.context).acquireSession();
        return session.update(table, values, whereClause, whereArgs);
    }

    /**
     * Blocking delete returning the session's Boolean. On a failed check it returns false,
     * matching the asynchronous delete.
     */
    protected static boolean deleteSync(String table, String whereClause, String[] whereArgs) {
        if (!CommonUtils.isReady(new StringBuilder(sqlStrings[3]).append(table).toString())) return false;
        DbSession session = ImDatabaseHelper.getInstance(AppContext.context).acquireSession();
        return session.delete(table, whereClause, whereArgs);
    }
}

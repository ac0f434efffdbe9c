/*
 * Keeps one process-wide SQLite helper whose database file is named after a user id, and hands out
 * a shared DbSession for it. getInstance builds the helper lazily from CurrentUser, while reset
 * switches to another uid's file and closes any open session. acquireSession counts callers in
 * openCount so that concurrent users share one connection. All SQL and log text comes from the
 * strings table that the static block fills through decode. onCreate, onUpgrade and onDowngrade
 * run fixed statements from that table, and onUpgrade picks them by the old schema version.
 */
package cn.jpush.im.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.jpush.im.android.AppContext;
import cn.jpush.im.android.CurrentUser;
import cn.jpush.im.android.database.table.ConversationTables;
import cn.jpush.im.android.database.table.MessageTables;
import cn.jpush.im.android.message.Logger;

import java.util.concurrent.atomic.AtomicInteger;

public final class ImDatabaseHelper extends SqliteHelperBase {

	/**
	 * Static state shared by getInstance, reset and the lifecycle callbacks; databaseName must be
	 * set before the private constructor runs, because the constructor passes it to the
	 * superclass.
	 */
	private static String databaseName;
	private static ResetCallback resetCallback;

	private static ImDatabaseHelper instance;
	private static DbSession session;
	private static long sessionId;
	/**
	 * Counts acquireSession calls since the last reset; nothing in this class decrements it.
	 */
	private static AtomicInteger openCount = new AtomicInteger();

	private static final String[] strings;

	static {
		String[] encoded = {
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				""
		};
		// The size is fixed at 31 and must match the length of encoded, since indexes up to 30 are
		// read elsewhere.
		String[] temp = new String[31];
		for (int i = 0; i < temp.length; i++) {
			temp[i] = decode(encoded[i]);
		}
		strings = temp;
	}

	/**
	 * 逐字符异或解码，至少处理第一个字符
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int index = 0;
		do {
			int key;
			// The key cycles through five values by position: index 7 gives 7 % 5 = 2 and key 26.
			// Because XOR undoes itself, running the same pass over the output restores the input.
			switch (index % 5) {
				case 0:
					key = 121;
					break;
				case 1:
					key = 70;
					break;
				case 2:
					key = 26;
					break;
				case 3:
					key = 69;
					break;
				default:
					key = 88;
					break;
			}
			chars[index] = (char) (key ^ chars[index]);
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	/**
	 * 创建并返回数据库助手的单例
	 * 
	 * @return 单例的数据库助手
	 */
	public synchronized static ImDatabaseHelper getInstance(Context context) {
		if(instance == null) {
			sessionId = CurrentUser.getUid();
			// A uid of 0 puts strings[29] in place of the number; otherwise the name is the uid
			// followed by strings[22].
			databaseName = (sessionId == 0 ? strings[29] : sessionId) + strings[22];

			Logger.debug(strings[4], strings[30] + databaseName);

			// Later calls return this instance and ignore their context argument.
			instance = new ImDatabaseHelper(context);
		}
		return instance;
	}

	/**
	 * 重置数据库
	 */
	public synchronized static void reset(long uid, ResetCallback callback) {
		ImDatabaseHelper.resetCallback = callback;
		ImDatabaseHelper.sessionId = uid;
		// Unlike getInstance, a uid of 0 is used here as the number itself.
		ImDatabaseHelper.databaseName = uid + strings[22];
		if(session != null && session.isOpen()){
				if(session.inTransaction()){
					session.endTransaction();
				}
			session.close();
		}
		// The new helper replaces the old one even if getInstance never ran. The session is opened
		// and closed at once, and openCount is zeroed, so the next acquireSession opens a fresh
		// session.
		instance = new ImDatabaseHelper(AppContext.context);
		session = instance.openSession();
		openCount.set(0);
		session.close();
	}

	public static interface ResetCallback {
		public void onReset();
	}

	private ImDatabaseHelper(Context context) {
		super(context, databaseName);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Seven statements run in a fixed order; strings[14] is also the statement onUpgrade runs
		// for version 1 databases.
		db.execSQL(strings[27]);

		db.execSQL(strings[24]);

		db.execSQL(strings[26]);

		db.execSQL(strings[23]);

		db.execSQL(strings[25]);

		db.execSQL(strings[28]);
		db.execSQL(strings[14]);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		Logger.debug(strings[4], strings[10] + databaseName + strings[7] + oldVersion + strings[0] + newVersion);

		// The first two transactions match the exact old version, so versions above 4 skip them,
		// while the third uses cumulative thresholds. For oldVersion 2 this runs strings[11], then
		// strings[20] and [18], then [15], [17], [16] and [21]; for oldVersion 6 only [16] and
		// [21] run.
		db.beginTransaction();
		if (1 == oldVersion) {
			db.execSQL(strings[13]);
			db.execSQL(strings[12]);
			db.execSQL(strings[11]);
		} else if (2 == oldVersion ) {
			db.execSQL(strings[11]);
		} else if (3 == oldVersion) {
			db.execSQL(strings[11]);
		} else if (4 == oldVersion) {
			db.execSQL(strings[11]);
		}

		db.setTransactionSuccessful();
		db.endTransaction();

		db.beginTransaction();
		if (1 == oldVersion) {
			db.execSQL(strings[14]);
		} else if (2 == oldVersion) {
			db.execSQL(strings[20]);
			db.execSQL(strings[18]);
		} else if (3 == oldVersion) {
			db.execSQL(strings[18]);
		}
		db.setTransactionSuccessful();
		db.endTransaction();

		db.beginTransaction();
		if(4 >= oldVersion) {
			db.execSQL(strings[15]);
		}

		if(5 >= oldVersion) {
			db.execSQL(strings[17]);
		}
		if(7 >= oldVersion) {
			db.execSQL(strings[16]);
		}
		if(8 >= oldVersion) {
			db.execSQL(strings[21]);
		}
		db.setTransactionSuccessful();
		db.endTransaction();

		// 执行MessageTable的更新
		MessageTables.upgrade(db, oldVersion);

		// ConversationTables is upgraded after MessageTables, both outside the three transactions
		// above and with the same oldVersion; this method only logs newVersion.
		ConversationTables.upgrade(db, oldVersion);


		Logger.debug(strings[4], strings[19]);
	}

	/**
	 * <p>返回数据库连接；引用计数从 0 增加到 1 时打开新连接，否则返回当前连接
	 *
	 * @return 数据库连接
	 */
	public synchronized DbSession acquireSession() {
		// Three calls in a row: the first raises the count to 1 and opens a session, and the next
		// two return that same session.
		if (openCount.incrementAndGet() == 1) {
			session = instance.openSession();
		}
		return session;
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// The callback set by reset fires on the next open only, then is cleared so later opens do
		// not repeat it.
		if (resetCallback != null) {
			resetCallback.onReset();
			resetCallback = null;
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.debug(strings[4], strings[9] + databaseName + strings[7] + oldVersion + strings[0] + newVersion);

		// Whatever the two versions are, these five statements run and then onCreate; the versions
		// appear only in the log.
		db.execSQL(strings[6]);
		db.execSQL(strings[3]);
		db.execSQL(strings[5]);
		db.execSQL(strings[2]);
		db.execSQL(strings[8]);

		onCreate(db);
		Logger.debug(strings[4], strings[1]);
	}
}

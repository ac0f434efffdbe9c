/*
 * Wraps an Android Cursor so that, below API 14, its close call is handed to a caller-supplied
 * Executor through AsyncResult.callInBackground instead of running on the calling thread. wrap is
 * the only way to get one, and it decides by Build.VERSION.SDK_INT whether to wrap at all. On API
 * 14 and above the original cursor comes back unchanged. Every other Cursor method forwards
 * straight to the wrapped cursor, so reads, moves and observer registrations still run on whatever
 * thread calls them.
 */
package cn.jpush.im.android.database;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import cn.jpush.im.android.async.AsyncResult;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * <p>API 14 以下时包装游标，使 close() 在指定的执行器上执行
 */
final class ExecutorCursor implements Cursor {

	/**
	 * Below 14 the result is a new wrapper holding the given cursor and executor; from 14 up it is
	 * the argument itself, so callers cannot count on getting an ExecutorCursor back.
	 */
	public static Cursor wrap(Cursor cursor, Executor executor) {
		if (Build.VERSION.SDK_INT < 14) {
			return new ExecutorCursor(cursor, executor);
		} else {
			return cursor;
		}
	}

	/**
	 * The wrapped cursor and the executor its close runs on; the constructor sets both once and
	 * nothing replaces them.
	 */
	private Cursor cursor;
	private Executor executor;

	private ExecutorCursor(Cursor cursor, Executor executor) {
		this.cursor = cursor;
		this.executor = executor;
	}

	@Override
	public void close() {
		// The Callable goes to callInBackground with the stored executor and the returned value is
		// not kept, so close returns without waiting for it; the wrapped cursor's close runs on
		// whatever thread the executor uses.
		AsyncResult.callInBackground(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				cursor.close();
				return null;
			}
		}, executor);
	}

	@Override
	public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
		cursor.copyStringToBuffer(columnIndex, buffer);
	}

	@Override
	@Deprecated
	public void deactivate() {
		cursor.deactivate();
	}

	@Override
	public byte[] getBlob(int columnIndex) {
		return cursor.getBlob(columnIndex);
	}

	@Override
	public int getColumnCount() {
		return cursor.getColumnCount();
	}

	@Override
	public int getColumnIndex(String columnName) {
		return cursor.getColumnIndex(columnName);
	}

	@Override
	public int getColumnIndexOrThrow(String columnName)
			throws IllegalArgumentException {
		return cursor.getColumnIndexOrThrow(columnName);
	}

	@Override
	public String getColumnName(int columnIndex) {
		return cursor.getColumnName(columnIndex);
	}

	@Override
	public String[] getColumnNames() {
		return cursor.getColumnNames();
	}

	@Override
	public int getCount() {
		return cursor.getCount();
	}

	@Override
	public double getDouble(int columnIndex) {
		return cursor.getDouble(columnIndex);
	}

	@Override
	public Bundle getExtras() {
		return cursor.getExtras();
	}

	@Override
	public float getFloat(int columnIndex) {
		return cursor.getFloat(columnIndex);
	}

	@Override
	public int getInt(int columnIndex) {
		return cursor.getInt(columnIndex);
	}

	@Override
	public long getLong(int columnIndex) {
		return cursor.getLong(columnIndex);
	}

	@Override
	@TargetApi(19)
	public Uri getNotificationUri() {
		return cursor.getNotificationUri();
	}

	@Override
	public int getPosition() {
		return cursor.getPosition();
	}

	@Override
	public short getShort(int columnIndex) {
		return cursor.getShort(columnIndex);
	}

	@Override
	public String getString(int columnIndex) {
		return cursor.getString(columnIndex);
	}

	@Override
	@TargetApi(11)
	public int getType(int columnIndex) {
		return cursor.getType(columnIndex);
	}

	@Override
	public boolean getWantsAllOnMoveCalls() {
		return cursor.getWantsAllOnMoveCalls();
	}

	@Override
	public boolean isAfterLast() {
		return cursor.isAfterLast();
	}

	@Override
	public boolean isBeforeFirst() {
		return cursor.isBeforeFirst();
	}

	/**
	 * Reads the wrapped cursor directly, so if the executor runs tasks later, this can still
	 * return false right after close has returned.
	 */
	@Override
	public boolean isClosed() {
		return cursor.isClosed();
	}

	@Override
	public boolean isFirst() {
		return cursor.isFirst();
	}

	@Override
	public boolean isLast() {
		return cursor.isLast();
	}

	@Override
	public boolean isNull(int columnIndex) {
		return cursor.isNull(columnIndex);
	}

	@Override
	public boolean move(int offset) {
		return cursor.move(offset);
	}

	@Override
	public boolean moveToFirst() {
		return cursor.moveToFirst();
	}

	@Override
	public boolean moveToLast() {
		return cursor.moveToLast();
	}

	@Override
	public boolean moveToNext() {
		return cursor.moveToNext();
	}

	@Override
	public boolean moveToPosition(int position) {
		return cursor.moveToPosition(position);
	}

	@Override
	public boolean moveToPrevious() {
		return cursor.moveToPrevious();
	}

	/**
	 * Observers are registered on the wrapped cursor, not on this wrapper, so notifications come
	 * from the wrapped cursor.
	 */
	@Override
	public void registerContentObserver(ContentObserver observer) {
		cursor.registerContentObserver(observer);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		cursor.registerDataSetObserver(observer);
	}

	@Override
	@Deprecated
	public boolean requery() {
		return cursor.requery();
	}

	@Override
	public Bundle respond(Bundle extras) {
		return cursor.respond(extras);
	}

	@Override
	public void setNotificationUri(ContentResolver cr, Uri uri) {
		cursor.setNotificationUri(cr, uri);
	}

	@Override
	public void unregisterContentObserver(ContentObserver observer) {
		cursor.unregisterContentObserver(observer);

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		cursor.unregisterDataSetObserver(observer);
	}
}

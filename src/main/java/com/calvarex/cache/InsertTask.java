/*
 * Runs an INSERT through executeUpdate and returns the new row id, read with last_insert_rowid()
 * and narrowed to int.
 */
package com.calvarex.cache;

import android.database.Cursor;
import android.util.Log;

import java.sql.SQLException;
import java.util.concurrent.Callable;

class InsertTask implements Callable {
	final SqliteDatabase database;
	private final String sql;
	private final Object[] args;

	InsertTask(SqliteDatabase sqliteDatabase, String sql, Object[] args) {
		this.database = sqliteDatabase;
		this.sql = sql;
		this.args = args;
	}

	public Integer executeInsert()
		throws SQLException
	{
		Log.i("sqlite", sql);
		// The task runs on the worker thread, so executeUpdate runs inline rather than queuing;
		// any count other than exactly 1 counts as a failed insert.
		if (database.executeUpdate(sql, args) != 1)
			throw new SQLException("invalid insert " + sql);
		Cursor cursor = database.db.rawQuery("SELECT last_insert_rowid()", null);
		try {
			if (cursor.moveToFirst())
				return (int) cursor.getLong(0);
			else
				throw new SQLException("invalid insert " + sql);
		} finally {
			cursor.close();
		}
	}

	@Override
	public Object call() throws SQLException {
		return executeInsert();
	}
}

/*
 * Logs one raw SQL string and runs it with execSQL on the shared database, with no bound arguments
 * and no result.
 */
package com.calvarex.cache;

import android.util.Log;

import java.util.concurrent.Callable;

class ExecTask implements Callable {
	final SqliteDatabase database;
	private final String sql;

	ExecTask(SqliteDatabase sqliteDatabase, String sql) {
		this.database = sqliteDatabase;
		this.sql = sql;
	}

	public Void executeSql() {
		Log.i("sqlite", sql);
		database.db.execSQL(sql);
		return null;
	}

	@Override
	public Object call()
	{
		return executeSql();
	}
}

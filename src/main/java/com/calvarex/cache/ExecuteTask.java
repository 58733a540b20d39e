/*
 * Runs a parameterised statement through executeUpdateDelete and drops the row count;
 * executeStatement posts it without waiting, so failures are only printed.
 */
package com.calvarex.cache;

import java.io.IOException;
import java.util.concurrent.Callable;

class ExecuteTask implements Callable {

	final SqliteDatabase database;
	private final String sql;
	private final Object[] args;

	ExecuteTask(SqliteDatabase sqliteDatabase, String sql, Object[] args) {
		this.database = sqliteDatabase;
		this.sql = sql;
		this.args = args;
	}

	public Void executeQuietly() throws IOException {
		database.executeUpdateDelete(sql, args);
		return null;
	}

	@Override
	public Object call() throws IOException
	{
		return executeQuietly();
	}
}

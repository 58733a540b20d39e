/*
 * Runs a parameterised statement through executeUpdateDelete and returns the affected-row count
 * boxed as Integer, which SqliteDatabase.executeUpdate casts back to int.
 */
package com.calvarex.cache;

import java.io.IOException;
import java.util.concurrent.Callable;

class UpdateTask implements Callable {
	final SqliteDatabase database;
	private final String sql;
	private final Object[] args;

	UpdateTask(SqliteDatabase sqliteDatabase, String sql, Object[] args) {
		this.database = sqliteDatabase;
		this.sql = sql;
		this.args = args;
	}

	public Integer executeUpdate() throws IOException {
		return database.executeUpdateDelete(sql, args);
	}

	@Override
	public Object call() throws IOException {
		return executeUpdate();
	}
}

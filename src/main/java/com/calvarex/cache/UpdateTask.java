package com.calvarex.cache;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Returns the changed row count from the shared binding code; must run on the worker.
 */
class UpdateTask implements Callable {
	final SqliteDatabase database;
	private final String sql;
	private final Object[] pp;

	UpdateTask(SqliteDatabase sqliteDatabase, String s, Object[] aobj) {
		this.database = sqliteDatabase;
		this.sql = s;
		this.pp = aobj;
	}

	public Integer executeUpdate() throws IOException {
		return database.executeUpdateDelete(sql, pp);
	}

	@Override
	public Object call() throws IOException {
		return executeUpdate();
	}
}

package com.calvarex.cache;

import java.io.IOException;
import java.util.concurrent.Callable;

class ExecuteTask implements Callable {

	final SqliteDatabase database;
	private final String sql;
	private final Object[] pp;

	ExecuteTask(SqliteDatabase sqliteDatabase, String s, Object[] aobj) {
		this.database = sqliteDatabase;
		this.sql = s;
		this.pp = aobj;
	}

	/**
	 * Same binding as UpdateTask, but the row count is discarded because posted tasks return
	 * nothing.
	 */
	public Void executeQuietly() throws IOException {
		database.executeUpdateDelete(sql, pp);
		return null;
	}

	@Override
	public Object call() throws IOException
	{
		return executeQuietly();
	}
}

/*
 * Opens an Android transaction on the shared database only when its inTransaction flag is clear,
 * so repeated begins do nothing until that flag is reset.
 */
package com.calvarex.cache;

import java.util.concurrent.Callable;

class BeginTask implements Callable {
	final SqliteDatabase database;

	BeginTask(SqliteDatabase sqliteDatabase) {
		this.database = sqliteDatabase;
	}

	public Void beginTransaction()
	{
		if (!database.inTransaction)
		{
			database.db.beginTransaction();
			database.inTransaction = true;
		}
		return null;
	}

	@Override
	public Object call() {
		return beginTransaction();
	}
}

/*
 * Ends the open transaction on the shared database, committing when built with commit true and
 * rolling back otherwise.
 */
package com.calvarex.cache;

import java.sql.SQLException;
import java.util.concurrent.Callable;

class EndTask implements Callable {
	final SqliteDatabase database;
	private final boolean commit;

	EndTask(SqliteDatabase sqliteDatabase, boolean commit) {
		this.database = sqliteDatabase;
		this.commit = commit;
	}

	public Void endTransaction() throws SQLException {
		if (!database.inTransaction)
			throw new SQLException("not in transaction");
		else
		{
			// Android commits only when setTransactionSuccessful runs before endTransaction;
			// without it the work is rolled back.
			if (commit)
				database.db.setTransactionSuccessful();
			database.db.endTransaction();
			database.inTransaction = false;
			return null;
		}
	}

	@Override
	public Object call()
		throws SQLException
	{
		return endTransaction();
	}
}

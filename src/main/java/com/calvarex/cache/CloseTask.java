/*
 * Shuts down the shared database: it ends any open transaction, closes each cached compiled
 * statement, empties the cache, then closes the Android database.
 */
package com.calvarex.cache;

import android.database.sqlite.SQLiteStatement;

import java.util.Iterator;
import java.util.concurrent.Callable;

class CloseTask implements Callable {
	final SqliteDatabase database;

	CloseTask(SqliteDatabase sqliteDatabase) {
		this.database = sqliteDatabase;
	}

	public Void closeDatabase() {
		try {
			// No setTransactionSuccessful call comes first, so Android rolls the open work back;
			// the flag is cleared even if ending fails.
			if (database.inTransaction)
				try {
					database.db.endTransaction();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				finally {
					database.inTransaction = false;
				}
			for (Iterator iterator = database.statements.values().iterator(); iterator.hasNext();) {
				SQLiteStatement statement = (SQLiteStatement)iterator.next();
				try {
					statement.close();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			database.statements.clear();
			return null;
		}
		finally {
			// Runs even when an earlier step throws, so the connection is closed regardless.
			database.db.close();
		}
	}

	@Override
	public Object call()
	{
		return closeDatabase();
	}
}

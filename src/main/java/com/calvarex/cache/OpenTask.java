/*
 * Opens or creates the SQLite file and stores the handle in the shared db field that the other
 * tasks use, turning Android's unchecked SQLException into java.sql.SQLException.
 */
package com.calvarex.cache;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.sql.SQLException;
import java.util.concurrent.Callable;

class OpenTask implements Callable {
	final SqliteDatabase database;
	private final File file;

	OpenTask(SqliteDatabase sqliteDatabase, File file) {
		this.database = sqliteDatabase;
		this.file = file;
	}

	public Void open() throws SQLException {
		try {
			database.db = SQLiteDatabase.openOrCreateDatabase(file, null);
			return null;
		}
		catch (android.database.SQLException e) {
			throw new SQLException(e);
		}
	}

	@Override
	public Object call()
		throws SQLException
	{
		return open();
	}
}

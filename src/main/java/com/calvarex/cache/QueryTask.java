/*
 * Runs a SELECT and returns its rows as an in-memory CursorRows, closing the Android cursor before
 * returning.
 */
package com.calvarex.cache;

import android.database.Cursor;
import android.util.Log;

import java.util.concurrent.Callable;

class QueryTask implements Callable {
	final SqliteDatabase database;
	private final String sql;
	private final Object[] args;

	QueryTask(SqliteDatabase sqliteDatabase, String sql, Object[] args) {
		this.database = sqliteDatabase;
		this.sql = sql;
		this.args = args;
	}

	public CursorRows executeQuery() {
		Log.i("sqlite", sql);
		String textArgs[];
		if (args != null)
		{
			textArgs = new String[args.length];
			// Arguments are bound as text through toString; null entries stay null, so {5, null}
			// becomes {"5", null}.
			for (int i = 0; i < textArgs.length; i++)
				if (args[i] != null)
					textArgs[i] = args[i].toString();
		}
		else
		{
			textArgs = null;
		}
		Cursor cursor = database.db.rawQuery(sql, textArgs);
		try {
			return new CursorRows(cursor);
		} finally {
			cursor.close();
		}
	}

	@Override
	public Object call()
	{
		return executeQuery();
	}
}

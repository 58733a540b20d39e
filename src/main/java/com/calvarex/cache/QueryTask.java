package com.calvarex.cache;

import android.database.Cursor;
import android.util.Log;

import java.util.concurrent.Callable;

class QueryTask implements Callable {
	final SqliteDatabase database;
	private final String sql;
	private final Object[] pp;

	QueryTask(SqliteDatabase sqliteDatabase, String s, Object[] aobj) {
		this.database = sqliteDatabase;
		this.sql = s;
		this.pp = aobj;
	}

	/**
	 * All arguments are bound as text; a null argument leaves that entry null in the array.
	 */
	public CursorRows executeQuery() {
		Log.i("sqlite", sql);
		String ss[];
		if (pp != null)
		{
			ss = new String[pp.length];
			for (int i = 0; i < ss.length; i++)
				if (pp[i] != null)
					ss[i] = pp[i].toString();
		}
		else
		{
			ss = null;
		}
		Cursor cursor = database.db.rawQuery(sql, ss);
		try {
			// Rows are copied before the cursor closes, so the result stays usable on any thread.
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

/*
 * Keeps compiled statements keyed by SQL text in insertion order, and closes the oldest one when
 * the map grows too large.
 */
package com.calvarex.cache;

import android.database.sqlite.SQLiteStatement;

import java.util.LinkedHashMap;
import java.util.Map;

class StatementCache extends LinkedHashMap {

	StatementCache(SqliteDatabase sqliteDatabase, int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
		this.owner = sqliteDatabase;
	}

	final SqliteDatabase owner;
	private static final int MAX_SIZE = 16;

	// Closes the evicted compiled statement once the cache is full.
	@Override
	protected boolean removeEldestEntry(Map.Entry entry) {
		// LinkedHashMap checks this after each put: adding the 16th entry closes and removes the
		// eldest, which leaves 15.
		if (size() < MAX_SIZE)
			return false;
		else {
			try {
				((SQLiteStatement)entry.getValue()).close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return true;
		}
	}
}

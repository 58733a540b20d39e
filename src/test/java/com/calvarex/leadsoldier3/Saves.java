/*
 * Builds saves as files under the app's databases folder in the version 1 schema, and reads values
 * back out of them. create writes the bare schema, officer adds the player row, and load starts a
 * Play on such a save and opens the game. The other helpers reach into private state: field and
 * move through reflection, get through a separate read-only connection, and flush through a query
 * on the game's own database worker.
 */
package com.calvarex.leadsoldier3;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvarex.engine.math.Vector3;

import java.io.File;
import java.lang.reflect.Field;

/** Save files for the tests: written as Battlefield.upgradeSchema writes them, and read back. */
final class Saves {

	/**
	 * The file name is the creation time in milliseconds, which is also the name the game uses.
	 */
	static File file(Context c, long created) {
		return new File(c.getFilesDir(), "databases/" + created + ".sqlite");
	}

	/** A version 1 save with the given score and no units; the caller adds rows and closes it. */
	static SQLiteDatabase create(Context c, long created, int score) {
		// openOrCreateDatabase does not create missing folders, so the databases folder is made
		// first.
		file(c, created).getParentFile().mkdirs();
		final SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(file(c, created), null);
		// The unique index allows each meta NAME once, so a second INSERT of the same name fails.
		// UNITS columns that a row leaves out get ANGLE 0, HEALTH 1 and AMMO 100.
		for (String s : new String[] { "CREATE TABLE METAS(NAME TEXT,VALUE TEXT)", "CREATE UNIQUE INDEX METAS_NAME ON METAS(NAME)",
				"CREATE TABLE SCREENSHOT(IMAGE BLOB)", "CREATE TABLE ZONES(IDZ INTEGER NOT NULL PRIMARY KEY,X INTEGER NOT NULL,Y INTEGER NOT NULL)",
				"CREATE TABLE EXPLOSIONS(X REAL,Y REAL,Z REAL)",
				"CREATE TABLE UNITS(IDU INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,TYPE TEXT NOT NULL,SUBTYPE TEXT,X INTEGER NOT NULL,"
						+ "Y INTEGER NOT NULL,Z INTEGER NOT NULL,ANGLE REAL NOT NULL DEFAULT 0,HEALTH REAL NOT NULL DEFAULT 1,AMMO INTEGER NOT NULL DEFAULT 100)",
				"INSERT INTO METAS VALUES('VERSION','1')", "INSERT INTO METAS VALUES('SCORE','" + score + "')" })
			d.execSQL(s);
		return d;
	}

	/** A save whose officer stands in cell (-10,-10) at z=1 (Z=16) with the given ammo. */
	static File officer(Context c, long created, int score, int ammo) {
		final SQLiteDatabase d = create(c, created, score);
		// HEALTH is omitted, so the officer starts at the default of 1.
		d.execSQL("INSERT INTO UNITS(TYPE,SUBTYPE,X,Y,Z,AMMO) VALUES('MYSELF','OFFICER',-10,-10,16,?)", new Object[] { ammo });
		d.close();
		return file(c, created);
	}

	/** Starts the app on a save with only the officer (see officer) and loads it (see Ground.load). */
	static Battlefield load(Play p, int ammo) throws Exception {
		// The score is 0, and the file takes the creation time Ground.load is expected to open.
		officer(p.start(), Ground.CREATED, 0, ammo);
		return Ground.load(p);
	}

	/** Puts the unit on a move of dx along x, as a step of tryStep does; it is airborne until the move ends. */
	static void move(CombatUnit u, float dx) throws Exception {
		final Field f = CombatUnit.class.getDeclaredField("move");
		f.setAccessible(true);
		// The private move field is replaced with a straight trajectory from the current position
		// to dx further along x.
		f.set(u, new Trajectory(u, new Vector3(u.x + dx, u.y, u.z)));
	}

	/**
	 * getDeclaredField looks only at the object's own runtime class, so a field declared in a
	 * superclass is not found.
	 */
	static Object field(Object o, String name) throws Exception {
		final Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The first column of the first row, or null. */
	static String get(File f, String sql, String... args) {
		final SQLiteDatabase d = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor r = d.rawQuery(sql, args)) {
			return r.moveToFirst() ? r.getString(0) : null;
		} finally {
			d.close();
		}
	}

	/** Waits until the game's database worker has run the writes posted before. */
	static void flush(Battlefield g) throws Exception {
		// The result is ignored; only the wait for the query matters.
		g.db.queryInt(0, "SELECT 1");
	}
}

/*
 * Builds saves for the tests and drives the game through them. save writes an officer row and the
 * explored zones, and the caller adds units and closes the database. load starts that save from
 * the menu and waits for the officer's zone. get and hold flush or advance the game before reading
 * or releasing, so results reflect game time and finished writes.
 */
package com.calvarex.leadsoldier3;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;

/** Saves with the officer on the land of the seed-0 terrain and the zones around it explored, and their play. */
final class Ground {

	/**
	 * The fixed creation time; Saves.file uses it to find this save's file.
	 */
	static final long CREATED = 1500000000000L;

	/** A save whose officer stands in cell (x,y) at Z (eighths + 8), with the 9x9 zones around it explored; the caller adds rows and closes it. */
	static SQLiteDatabase save(Context c, int x, int y, int z, float angle, float health, int ammo) {
		// Seed 0, so every test gets the same terrain.
		final SQLiteDatabase d = Saves.create(c, CREATED, 0);
		d.execSQL("INSERT INTO UNITS(TYPE,SUBTYPE,X,Y,Z,ANGLE,HEALTH,AMMO) VALUES('MYSELF','OFFICER',?,?,?,?,?,?)",
				new Object[] { x, y, z, angle, health, ammo });
		// The arithmetic shift floors negative cells: -30 >> 5 = -1, so zones -5..3 are inserted,
		// 81 in all.
		for (int zx = (x >> 5) - 4; zx <= (x >> 5) + 4; zx++)
			for (int zy = (y >> 5) - 4; zy <= (y >> 5) + 4; zy++)
				d.execSQL("INSERT INTO ZONES VALUES(?,?,?)", new Object[] { TerrainMath.pack2(zx, zy), zx, zy });
		return d;
	}

	static void unit(SQLiteDatabase d, String type, String subtype, int x, int y, int z) {
		// HEALTH and AMMO are left out of these rows.
		d.execSQL("INSERT INTO UNITS(TYPE,SUBTYPE,X,Y,Z) VALUES(?,?,?,?,?)", new Object[] { type, subtype, x, y, z });
	}

	static CombatUnit unit(Battlefield g, int idu) {
		// IDUs follow insertion order, with the officer at 1.
		return (CombatUnit) g.entities.get(idu);
	}

	/** Starts the save from the picker and runs frames until the officer's zone has its terrain and units. */
	static Battlefield load(Play p) throws Exception {
		// Opens the save picker from the menu and starts the save.
		p.key("BUTTON_A", 0);
		p.click("Score");
		p.click("Start");
		final Battlefield g = p.activity.battlefield;
		// Waits up to 100 frames for the camera's zone to finish loading.
		for (int i = 0; i < 100 && !loaded(g, TerrainMath.zoneIndex(g.cameraPos.x), TerrainMath.zoneIndex(g.cameraPos.y)); i++)
			p.frames(1);
		return g;
	}

	static boolean loaded(Battlefield g, int zx, int zy) {
		final Zone z = g.tileMap == null ? null : g.tileMap.getZone(zx, zy);
		return z != null && z.isLoaded();
	}

	/** The first column of the first row in the save, once the game's writes are done. */
	static String get(Battlefield g, Context c, String sql, String... args) throws Exception {
		// Flushing first makes sure pending game writes are in the file before it is read.
		Saves.flush(g);
		return Saves.get(Saves.file(c, CREATED), sql, args);
	}

	/** Holds a key until the game's clock has run the given seconds. */
	static void hold(Play p, int code, float seconds) throws Exception {
		final Battlefield g = p.activity.battlefield;
		// The end is measured on the game clock, so the key is released after at least the given
		// game time, even if frames run slow.
		final float end = g.getElapsedTime() + seconds;
		p.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		while (g.getElapsedTime() < end)
			p.frames(1);
		p.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}
}

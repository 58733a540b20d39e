/*
 * Places a bomb for a diving officer inside one database transaction. It charges 20 ammo, inserts
 * the bomb row, builds the in-memory Bomb and registers it in the battlefield's unit map and
 * entity list, then commits and plays the timer sound.
 */
package com.calvarex.leadsoldier3;

import com.calvarex.db.Database;
import com.calvarex.engine.math.MathUtils;

import java.util.concurrent.Callable;

class PlaceBombCallable implements Callable {
	final UnitActionListener parent;
	private final Database db;
	private final DivingOfficer unit;

	PlaceBombCallable(UnitActionListener listener, Database db, DivingOfficer unit) {
		parent = listener;
		this.db = db;
		this.unit = unit;
	}

	public Void placeBomb() {
		db.beginTransaction();
		try {
			db.executeUpdate("UPDATE UNITS SET " + "AMMO=MAX(AMMO-?,0) "
					+ "WHERE IDU=?", (20), unit.unitId);
			// The stored z is the bomb height in eighths plus 8, rounded, so an officer at z 1
			// gives (1+2)*8+8 = 32; x and y are floored.
			final int idu = db.insert("INSERT INTO UNITS("
					+ "TYPE,SUBTYPE,X,Y,Z" + ") VALUES(?,?,?,?,?)",
					UnitType.OBJECT, UnitSubtype.BOMB,
					MathUtils.floorToInt(unit.x),
					MathUtils.floorToInt(unit.y),
					MathUtils.roundToInt((unit.z + 2.0f) * 8.0f) + 8);
			Bomb bomb = new Bomb(parent.activity.battlefield, idu, unit.x, unit.y,
					unit.z + 2.0f, 1.0f);
			bomb.zone = unit.zone;
			synchronized (parent.activity.battlefield.unitMap) {
				parent.activity.battlefield.unitMap.put(bomb.positionKey(), bomb);
			}
			parent.activity.battlefield.entities.add(bomb);
			unit.ammo = MathUtils.maxInt(0, unit.ammo
					- 20);
		} catch (Throwable e) {
			// Rolls back and rethrows, so neither the commit nor the sound happens on failure.
			db.endTransaction(false);
			throw e;
		}
		db.endTransaction(true);
		parent.activity.battlefield.sound.play("timebomb.wav");
		return null;
	}

	@Override
	public Object call() {
		return placeBomb();
	}
}

/*
 * Applies the option chosen in the unit menu. The two scuba options switch the officer's subtype
 * in memory and in the database, and the bomb option runs a PlaceBombCallable through the
 * database. Nothing happens for an airborne unit or an out-of-range index, and the dialog is
 * dismissed in every case.
 */
package com.calvarex.leadsoldier3;

import android.content.DialogInterface;
import android.widget.Toast;

import com.calvarex.db.Database;

class UnitActionListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	private final DivingOfficer unit;
	private final int[] choices;
	UnitActionListener(MainActivity mainActivity, DivingOfficer unit, int[] choices) {
		activity=mainActivity;
		this.unit=unit;
		this.choices=choices;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(!unit.isAirborne() && which>=0 && which<choices.length) {
		final Database db=activity.battlefield.getDatabase();
		switch(choices[which]) {
		case R.string.scuba_on:
			if(unit.subtype==UnitSubtype.SCUBA) {
				break;
			} else
				unit.subtype=UnitSubtype.SCUBA;
				db.executeStatement("UPDATE UNITS SET "
						+ "SUBTYPE=? WHERE IDU=?", unit.subtype, unit.unitId);
			break;
		case R.string.scuba_off:
			// Diving gear cannot be removed at z -1 or deeper; a toast explains and the subtype
			// stays.
			if(unit.z<=-1.0f) {
				Toast.makeText(activity, R.string.scuba_error, Toast.LENGTH_SHORT)
				.show();
				break;
			}
			if(unit.subtype==UnitSubtype.OFFICER) {
				break;
			} else
				unit.subtype=UnitSubtype.OFFICER;
				db.executeStatement("UPDATE UNITS SET "
						+ "SUBTYPE=? WHERE IDU=?", unit.subtype, unit.unitId);
			break;
		case R.string.bomb:
			// A bomb needs at least 20 ammo, the amount PlaceBombCallable deducts.
			if(unit.ammo<20) {
				Toast.makeText(activity, R.string.bomb_error, Toast.LENGTH_SHORT)
				.show();
				break;
			}
			try {
				db.run(new PlaceBombCallable(this, db, unit));
			} catch (Exception e) {
				// Failures are only logged, so the menu still closes.
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		}
		dialog.dismiss();
	}
}

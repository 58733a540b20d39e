/*
 * Deletes a saved game after confirmation: the slot leaves the list adapter first, then the dialog
 * closes and the database file is removed.
 */
package com.calvarex.leadsoldier3;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ArrayAdapter;

class DeleteSaveListener implements DialogInterface.OnClickListener {
	final SavedGameClickListener owner;
	private final android.widget.ArrayAdapter adapter;
	private final SaveSlot slot;

	DeleteSaveListener(final SavedGameClickListener owner, final ArrayAdapter adapter, final SaveSlot slot) {
		super();
		this.owner = owner;
		this.adapter = adapter;
		this.slot = slot;
	}

	public void onClick(final DialogInterface dialog, final int which) {
		// Removal from the list comes first, so the entry disappears even when the deletion below
		// fails and is only printed.
		adapter.remove(slot);
		dialog.dismiss();
		try {
			SQLiteDatabase.deleteDatabase(slot.file);
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}
}

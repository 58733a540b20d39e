/*
 * Handles a pick in the save list by opening a detail dialog for that slot with Start, Copy and
 * Delete buttons. Each button listener gets the pieces it needs: the list dialog to close, the
 * save directory and the adapter.
 */
package com.calvarex.leadsoldier3;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import java.io.File;
import java.util.ArrayList;

class SavedGameClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	private final ArrayList saves;
	private final File dir;
	private final ArrayAdapter adapter;

	SavedGameClickListener(MainActivity activity, ArrayList saves, File dir, ArrayAdapter adapter) {
		this.activity=activity;
		this.saves=saves;
		this.dir=dir;
		this.adapter=adapter;
	}
	
	@Override
	public void onClick(final DialogInterface listDialog, int which) {
		// which indexes saves in the same order that the adapter shows them.
		final SaveSlot slot = (SaveSlot) saves.get(which);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(
				R.string.game_selected).setMessage(slot.label).setPositiveButton(
				R.string.start,
				new StartGameListener(this, listDialog, slot));
		// Dead saves cannot be copied; they can only be started or deleted.
		if (!slot.dead) {
			builder.setNeutralButton(
					R.string.copy, new BackupCopyListener(this, dir, slot, listDialog));
		}
		builder.setNegativeButton(
						R.string.delete,
						new DeleteSaveListener(this, adapter, slot)).show();
	}
}

/*
 * Copies a saved game into the backup directory under a new name and opens the copy, closing both
 * the confirmation dialog and the dialog behind it.
 */
package com.calvarex.leadsoldier3;

import android.content.DialogInterface;

import com.calvarex.engine.io.IoUtils;

import java.io.File;
import java.io.IOException;

class BackupCopyListener implements DialogInterface.OnClickListener {
	final SavedGameClickListener owner;
	private final File backupDir;
	private final SaveSlot slot;
	private final DialogInterface dialog;

	BackupCopyListener(final SavedGameClickListener owner, final File backupDir, final SaveSlot slot, final DialogInterface dialog) {
		super();
		this.owner = owner;
		this.backupDir = backupDir;
		this.slot = slot;
		this.dialog = dialog;
	}

	public void onClick(final DialogInterface innerDialog, final int which) {
		try {
			// The copy is named after the slot's creation time plus one millisecond, in the same
			// "<time>.sqlite" form SaveSlot parses; if the copy throws, both dialogs stay open and
			// nothing is loaded.
			final File file = new File(backupDir, (slot.createdTime + 1L) + ".sqlite");
			IoUtils.copyFile(slot.file, file);
			innerDialog.dismiss();
			dialog.dismiss();
			owner.activity.loadGame(file);
		} catch (final IOException ex) {
			ex.printStackTrace();
		}
	}
}

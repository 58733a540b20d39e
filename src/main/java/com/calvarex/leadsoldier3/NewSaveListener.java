/*
 * Starts a new game by dismissing the dialog and loading a database file named after the current
 * time in milliseconds, the form SaveSlot later reads as the creation time.
 */
package com.calvarex.leadsoldier3;

import android.content.DialogInterface;

import java.io.File;

class NewSaveListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	private final File dir;

	NewSaveListener(final MainActivity activity, final File dir) {
		super();
		this.activity = activity;
		this.dir = dir;
	}

	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
		final File db = new File(dir, System.currentTimeMillis() + ".sqlite");
		activity.loadGame(db);
	}
}

/*
 * Starts the chosen save by closing both the detail dialog and the save list, then passing the
 * slot's file to the activity to load.
 */
package com.calvarex.leadsoldier3;

import android.content.DialogInterface;

class StartGameListener implements DialogInterface.OnClickListener {
	final SavedGameClickListener parent;
	private final DialogInterface listDialog;
	private final SaveSlot save;
	StartGameListener(SavedGameClickListener listener, DialogInterface dialog, SaveSlot save) {
		this.parent=listener;
		this.listDialog=dialog;
		this.save=save;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		listDialog.dismiss();
		parent.activity.loadGame(save.file);
	}
}

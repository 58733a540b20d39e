package com.calvarex.leadsoldier3;

import android.content.DialogInterface;

class ConfirmListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	ConfirmListener(final MainActivity activity) {
		super();
		this.activity = activity;
	}

	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
		// The dialog is dismissed before the screenshot is requested; the next frame takes it and
		// finishes the activity, which saves the game.
		activity.battlefield.requestScreenshot();
	}
}

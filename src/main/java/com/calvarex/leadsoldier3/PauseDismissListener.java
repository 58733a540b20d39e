package com.calvarex.leadsoldier3;

import android.content.DialogInterface;

/**
 * Closing the pause dialog releases the pause key and turns sound back on; battlefield must
 * still be set.
 */
class PauseDismissListener implements DialogInterface.OnDismissListener {
	final MainActivity activity;
	PauseDismissListener(MainActivity mainActivity) {
		activity = mainActivity;
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		activity.battlefield.pressedKeys.clear(InputButton.PAUSE
				.ordinal());
		activity.battlefield.sound.setEnabled(true);
	}
}

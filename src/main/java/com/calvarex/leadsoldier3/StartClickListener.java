/*
 * Opens the save-game picker when the main screen's start button is clicked.
 */
package com.calvarex.leadsoldier3;

import android.view.View;

class StartClickListener implements View.OnClickListener {
	final MainActivity activity;

	StartClickListener(MainActivity mainActivity) {
		activity = mainActivity;
	}

	@Override
	public void onClick(View view) {
		activity.showSaveGames();
	}
}

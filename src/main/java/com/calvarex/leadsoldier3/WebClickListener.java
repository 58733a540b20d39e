/*
 * Opens the save-game picker when the start page's web view is clicked.
 */
package com.calvarex.leadsoldier3;

import android.view.View;

class WebClickListener implements View.OnClickListener {
	final MainActivity activity;
	WebClickListener(MainActivity mainActivity) {
		activity = mainActivity;
	}
	@Override
	public void onClick(View v) {
		activity.showSaveGames();
	}
}

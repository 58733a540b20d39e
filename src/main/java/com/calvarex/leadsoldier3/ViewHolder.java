/*
 * Holds a save-list row's text view in the row's tag, so recycled rows skip the lookup.
 */
package com.calvarex.leadsoldier3;

import android.widget.CheckedTextView;

final class ViewHolder {
	ViewHolder(SavedGameAdapter savedGameAdapter) {
		this.adapter=savedGameAdapter;
	}
	final SavedGameAdapter adapter;
	CheckedTextView label;
}

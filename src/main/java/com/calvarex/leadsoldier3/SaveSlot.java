/*
 * One entry in the saved-game list: holds the file, preview and death flag, and builds a
 * three-line label of score, health and ammo, modification date, creation date and file size.
 */
package com.calvarex.leadsoldier3;

import android.graphics.Bitmap;

import com.calvarex.collect.TextUtils;

import java.io.File;
import java.util.Date;

final class SaveSlot {
	final MainActivity activity;
	final File file;
	final Bitmap preview;
	final String label;
	final boolean dead;
	final long createdTime;
	private final long modifiedTime;

	SaveSlot(final MainActivity activity, final File file, final Bitmap preview, final boolean dead, final int score, final int health, final int ammo) {
		super();
		this.activity = activity;
		this.file = file;
		this.preview = preview;
		this.dead = dead;
		final String name = file.getName();
		// file name is "<creation time>.sqlite"
		createdTime = Long.parseLong(name.substring(0, name.length() - 7));
		modifiedTime = file.lastModified();
		label = activity.getString(R.string.score) + " : " + score + " ("
				+ health + "%, " + ammo + "a)" + "\n"
				+ MainActivity.DATE_FORMAT.format(new Date(modifiedTime)) + "\n("
				+ activity.getString(R.string.created_on) + " "
				+ MainActivity.DATE_FORMAT.format(new Date(createdTime)) + ") "
				+ TextUtils.formatSize(file.length());
	}
}

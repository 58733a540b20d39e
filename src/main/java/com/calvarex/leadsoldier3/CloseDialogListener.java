/*
 * Dialog button handler that only dismisses its dialog; the stored activity is never read by the
 * click.
 */
package com.calvarex.leadsoldier3;

import android.content.DialogInterface;

class CloseDialogListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	CloseDialogListener(final MainActivity activity) {
		super();
		this.activity = activity;
	}

	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}

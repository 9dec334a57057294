/*
 * Dialog button handler that closes the GcmRegistTask's registration activity; it serves the "no"
 * button of the alternate-site dialog.
 */
package com.ixnovio.chat;

import android.content.DialogInterface;

class FinishOnNegativeListener implements DialogInterface.OnClickListener {

	final GcmRegistTask task;

	FinishOnNegativeListener(GcmRegistTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		task.registActivity.finish();
	}
}

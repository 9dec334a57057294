/*
 * Dialog button handler that closes the GcmRegistTask's registration activity; it serves the
 * disapproval dialog.
 */
package com.ixnovio.chat;

import android.content.DialogInterface;

class FinishActivityListener implements DialogInterface.OnClickListener {

	final GcmRegistTask task;

	FinishActivityListener(GcmRegistTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		task.registActivity.finish();
	}
}

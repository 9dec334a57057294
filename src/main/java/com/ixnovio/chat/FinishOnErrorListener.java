/*
 * Dialog button handler that closes the GcmRegistTask's registration activity; it serves the
 * generic error dialog.
 */
package com.ixnovio.chat;

import android.content.DialogInterface;

class FinishOnErrorListener implements DialogInterface.OnClickListener {

	final GcmRegistTask task;

	FinishOnErrorListener(GcmRegistTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		task.registActivity.finish();
	}
}

package com.ixnovio.chat;

import android.content.DialogInterface;

class FinishOnErrorListener implements DialogInterface.OnClickListener {

	final GcmRegistTask panel;

	FinishOnErrorListener(GcmRegistTask panel) {
		this.panel = panel;
	}

	/**
	 * Closes the registration screen after the generic error dialog.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		panel.registActivity.finish();
	}
}

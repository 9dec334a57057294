package com.ixnovio.chat;

import android.content.DialogInterface;

class FinishActivityListener implements DialogInterface.OnClickListener {

	final GcmRegistTask panel;

	FinishActivityListener(GcmRegistTask panel) {
		this.panel = panel;
	}

	/**
	 * Closes the registration screen when the disapproval dialog's button is pressed.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		panel.registActivity.finish();
	}
}

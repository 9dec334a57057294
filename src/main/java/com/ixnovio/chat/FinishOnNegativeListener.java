package com.ixnovio.chat;

import android.content.DialogInterface;

class FinishOnNegativeListener implements DialogInterface.OnClickListener {

	final GcmRegistTask panel;

	FinishOnNegativeListener(GcmRegistTask panel) {
		this.panel = panel;
	}

	/**
	 * Declining the alternate site closes the registration screen.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		panel.registActivity.finish();
	}
}

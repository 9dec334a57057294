package com.ixnovio.chat;

import android.content.DialogInterface;

class SendConfirmListener implements android.content.DialogInterface.OnClickListener {
	final SendClickListener panel;

	/**
	 * @param sendClickListener
	 */
	SendConfirmListener(SendClickListener sendClickListener) {
		panel = sendClickListener;
	}

	/**
	 * Sends only after the user confirms; panel.panel is the ChatPanel held by SendClickListener.
	 */
	public void onClick(DialogInterface dialog, int which) {
		new SendMessageTask(panel.panel).execute();
	}
}

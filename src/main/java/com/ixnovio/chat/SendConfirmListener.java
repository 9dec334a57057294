package com.ixnovio.chat;

import android.content.DialogInterface;

class SendConfirmListener implements android.content.DialogInterface.OnClickListener {
	final SendClickListener listener;

	/**
	 * @param sendClickListener
	 */
	SendConfirmListener(SendClickListener sendClickListener) {
		listener = sendClickListener;
	}

	/**
	 * Sends only after the user confirms; listener.panel is the ChatPanel held by SendClickListener.
	 */
	public void onClick(DialogInterface dialog, int which) {
		new SendMessageTask(listener.panel).execute();
	}
}

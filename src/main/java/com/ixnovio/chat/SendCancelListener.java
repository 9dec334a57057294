/*
 * No button of the text send confirmation dialog. It does nothing, so no message is sent.
 */
package com.ixnovio.chat;

import android.content.DialogInterface;

class SendCancelListener implements android.content.DialogInterface.OnClickListener {

	final SendClickListener listener;

	/**
	 * @param sendClickListener
	 */
	SendCancelListener(SendClickListener sendClickListener) {
		listener = sendClickListener;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Do nothing
	}
}

/*
 * No button of the photo send confirmation dialog. It does nothing, so the dialog closes and no
 * photo is sent.
 */
package com.ixnovio.chat;

import android.content.DialogInterface;

class PhotoSendCancelListener implements android.content.DialogInterface.OnClickListener {

	final PhotoSendClickListener listener;

	/**
	 * @param photoSendClickListener
	 */
	PhotoSendCancelListener(PhotoSendClickListener photoSendClickListener) {
		listener = photoSendClickListener;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Do nothing
	}
}

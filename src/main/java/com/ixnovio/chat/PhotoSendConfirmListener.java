/*
 * Starts a SendMessageTask carrying panel.photoPath as it is at click time, then swaps the photo
 * pane for the chat pane. It is also called directly with a null dialog, which it never reads.
 */
package com.ixnovio.chat;

import android.content.DialogInterface;
import android.widget.LinearLayout;

class PhotoSendConfirmListener implements android.content.DialogInterface.OnClickListener {
	final PhotoSendClickListener listener;

	/**
	 * @param photoSendClickListener
	 */
	PhotoSendConfirmListener(PhotoSendClickListener photoSendClickListener) {
		listener = photoSendClickListener;
	}

	public void onClick(DialogInterface dialog, int which) {
		new SendMessageTask(listener.panel,listener.panel.photoPath).execute();
		// チャットパインに切り替え
		LinearLayout linearLayout = (LinearLayout)listener.panel.findViewById(R.id.CPchatpain);
		linearLayout.setVisibility(LinearLayout.VISIBLE);
		linearLayout = (LinearLayout)listener.panel.findViewById(R.id.CPphotopain);
		linearLayout.setVisibility(LinearLayout.GONE);
	}
}

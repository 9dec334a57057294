package com.ixnovio.chat;

import android.content.DialogInterface;
import android.widget.LinearLayout;

class PhotoSendConfirmListener implements android.content.DialogInterface.OnClickListener {
	final PhotoSendClickListener panel;

	/**
	 * @param photoSendClickListener
	 */
	PhotoSendConfirmListener(PhotoSendClickListener photoSendClickListener) {
		panel = photoSendClickListener;
	}

	public void onClick(DialogInterface dialog, int which) {
		// A non-null photoPath makes SendMessageTask upload the file; typed text is not sent with
		// it.
		new SendMessageTask(panel.panel,panel.panel.photoPath).execute();
		// チャットパインに切り替え
		LinearLayout linearLayout = (LinearLayout)panel.panel.findViewById(R.id.CPchatpain);
		linearLayout.setVisibility(LinearLayout.VISIBLE);
		linearLayout = (LinearLayout)panel.panel.findViewById(R.id.CPphotopain);
		linearLayout.setVisibility(LinearLayout.GONE);
	}
}

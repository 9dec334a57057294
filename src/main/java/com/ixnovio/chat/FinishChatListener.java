/*
 * Dialog button handler that leaves the chat screen by finishing the ChatPanel reached through the
 * owning MessageFetchTask; the dialog and the button pressed are ignored.
 */
package com.ixnovio.chat;

import android.content.DialogInterface;

class FinishChatListener implements android.content.DialogInterface.OnClickListener {
	final MessageFetchTask owner;

	/**
	 * @param messageFetchTask
	 */
	FinishChatListener(MessageFetchTask messageFetchTask) {
		owner = messageFetchTask;
	}

	public void onClick(DialogInterface dialog, int which) {
		// メッセージ画面からの離脱
		owner.panel.finish();
	}
}

/*
 * Reloads the whole message list by running a new MessageFetchTask in mode 0, which replaces the
 * list adapter.
 */
package com.ixnovio.chat;

import android.view.View;
import android.view.View.OnClickListener;

class RefreshClickListener implements OnClickListener {

	final ChatPanel panel;

	/**
	 * @param chatPanel
	 */
	RefreshClickListener(ChatPanel chatPanel) {
		panel = chatPanel;
	}

	public void onClick(View arg0) {
		new MessageFetchTask(panel).execute();
	}
}

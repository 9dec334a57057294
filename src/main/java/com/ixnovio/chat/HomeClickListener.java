/*
 * Click handler that opens MainPanel and then finishes the ChatPanel, so the chat screen is closed
 * rather than left under the new screen.
 */
package com.ixnovio.chat;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

class HomeClickListener implements OnClickListener {

	final ChatPanel panel;

	/**
	 * @param chatPanel
	 */
	HomeClickListener(ChatPanel chatPanel) {
		panel = chatPanel;
	}

	public void onClick(View arg0) {
		Intent intent = new Intent();
		intent.setClass(panel.getBaseContext(), MainPanel.class); 	// 次画面のアクティビティ指定
		panel.startActivity(intent);
		panel.finish();
	}
}

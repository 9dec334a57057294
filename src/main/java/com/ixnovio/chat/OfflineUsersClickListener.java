/*
 * Opens UserList with the boolean extra "online" set to false, then finishes the chat screen. It
 * differs from the online variant only in that flag.
 */
package com.ixnovio.chat;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

class OfflineUsersClickListener implements OnClickListener {

	final ChatPanel panel;

	/**
	 * @param chatPanel
	 */
	OfflineUsersClickListener(ChatPanel chatPanel) {
		panel = chatPanel;
	}

	public void onClick(View arg0) {
		Intent intent = new Intent();
		intent.setClass(panel.getBaseContext(), UserList.class); 	// 次画面のアクティビティ指定
		intent.putExtra("online", false);
		panel.startActivity(intent);
		panel.finish();
	}
}

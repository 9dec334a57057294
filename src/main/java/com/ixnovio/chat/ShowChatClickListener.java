/*
 * Switches from the photo pane back to the chat pane by showing CPchatpain and hiding CPphotopain.
 * The same swap follows a confirmed photo send.
 */
package com.ixnovio.chat;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

class ShowChatClickListener implements OnClickListener {

	final ChatPanel panel;

	/**
	 * @param chatPanel
	 */
	ShowChatClickListener(ChatPanel chatPanel) {
		panel = chatPanel;
	}

	public void onClick(View arg0) {
		// チャットパインに切り替え
		LinearLayout linearLayout = (LinearLayout)panel.findViewById(R.id.CPchatpain);
		linearLayout.setVisibility(LinearLayout.VISIBLE);
		linearLayout = (LinearLayout)panel.findViewById(R.id.CPphotopain);
		linearLayout.setVisibility(LinearLayout.GONE);
	}
}

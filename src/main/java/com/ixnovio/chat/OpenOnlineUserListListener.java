/*
 * Switches to UserList with the "online" extra set to true, and finishes the panel so back does
 * not return to it.
 */
package com.ixnovio.chat;

import android.content.Intent;
import android.view.View;

class OpenOnlineUserListListener implements View.OnClickListener {

	final MainPanel panel;
	
	OpenOnlineUserListListener(MainPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		i.setClass(panel.getBaseContext(), UserList.class);
		i.putExtra("online", true);
		panel.startActivity(i);
		panel.finish();
	}
}

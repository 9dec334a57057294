/*
 * Starts ChatPanel with the device hash, the online flag, and the user id and nickname currently
 * shown in the list's views, then finishes UserList.
 */
package com.ixnovio.chat;

import android.content.Intent;
import android.view.View;

class OpenChatDirectListener implements View.OnClickListener{
	
	final UserList userList;
	
	OpenChatDirectListener(UserList list){
		this.userList = list;
	}
	
	@Override
	public void onClick(View v) {
		Intent i = new Intent();
 		i.setClass(userList.getBaseContext(), ChatPanel.class);
 		i.putExtra("hss", DeviceHash.getDeviceHash(userList.getApplicationContext()));
 		// getText() returns a CharSequence, so uidtarget and nickname go in as CharSequence
 		// extras.
 		i.putExtra("uidtarget", userList.userIdView.getText());
 		i.putExtra("online", userList.isOnline);
 		i.putExtra("nickname", userList.nicknameView.getText());
 		userList.startActivity(i);
 		userList.finish();
	}
	
}

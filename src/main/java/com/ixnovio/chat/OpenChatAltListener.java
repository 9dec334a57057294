/*
 * Opens ChatPanel for the user shown in the list's id and nickname views, passing the device hash
 * and the online flag, then finishes UserList.
 */
package com.ixnovio.chat;

import android.content.Intent;
import android.view.View;

class OpenChatAltListener implements View.OnClickListener{
	
	final UserList userList;
	
	OpenChatAltListener(UserList list){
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

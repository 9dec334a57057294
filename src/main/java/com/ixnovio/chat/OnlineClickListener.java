/*
 * Click handler that restarts the user list in online mode. It launches a new UserList with the
 * boolean extra online set to true, then finishes the current one so that the new instance
 * replaces it.
 */
package com.ixnovio.chat;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

class OnlineClickListener implements OnClickListener {

	final UserList userList;
	
	OnlineClickListener(final UserList userListActv) {
		userList = userListActv;
	}
	
	@Override
	public void onClick(View arg0) {
		Intent layoutIntent = new Intent();
		layoutIntent.setClass(userList.getBaseContext(), UserList.class);
		layoutIntent.putExtra("online",true);
		userList.startActivity(layoutIntent);
		userList.finish();
	}
}

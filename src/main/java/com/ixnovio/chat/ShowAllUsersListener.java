/*
 * Replaces the current UserList with a new one for the full list, passing online as false, and
 * finishes the current one.
 */
package com.ixnovio.chat;

import android.content.Intent;
import android.view.View;

class ShowAllUsersListener implements View.OnClickListener{
	
	final UserList userList;
	
	ShowAllUsersListener(UserList list){
		this.userList = list;
	}
	
	@Override
	public void onClick(View v) {
		
		Intent i = new Intent();
 		i.setClass(userList.getBaseContext(), UserList.class);
 		i.putExtra("online", false);
 		userList.startActivity(i);
 		userList.finish();
	}
	
}

/*
 * Starts a UserListLoader with 1 as its second argument; the previous-page listener passes -1
 * instead.
 */
package com.ixnovio.chat;

import android.view.View;

class LoadNextPageListener implements View.OnClickListener{

	final UserList userList;
	
	LoadNextPageListener(UserList list){
		this.userList = list;
	}
	
	@Override
	public void onClick(View v) {
		UserListLoader task = new UserListLoader(userList, 1);
		task.execute();
	}

}

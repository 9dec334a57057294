/*
 * Reloads the user list with UserListLoader and leaves page and the filter fields as they are.
 */
package com.ixnovio.chat;

import android.view.View;

class RefreshListClickListener implements View.OnClickListener{

	final UserList userList;
	
	RefreshListClickListener(UserList list){
		this.userList = list;
	}
	
	@Override
	public void onClick(View v) {
		UserListLoader task = new UserListLoader(userList);
		task.execute();
	}

}

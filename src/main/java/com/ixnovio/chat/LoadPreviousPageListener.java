/*
 * Starts a UserListLoader with -1 as its second argument, but only while page is above 0.
 */
package com.ixnovio.chat;

import android.view.View;

class LoadPreviousPageListener implements View.OnClickListener{

	final UserList userList;
	
	LoadPreviousPageListener(UserList list){
		this.userList = list;
	}
	
	@Override
	public void onClick(View v) {
		if(userList.page > 0){
			UserListLoader task = new UserListLoader(userList, -1);
			task.execute();
		}
	}

}

/*
 * Dialog button handler that closes the UserList activity when pressed, on whatever button it is
 * attached to.
 */
package com.ixnovio.chat;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener{

	final UserList userList;
	
	FinishClickListener(UserList list){
		this.userList = list;
	}
	
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		userList.finish();
	}

}

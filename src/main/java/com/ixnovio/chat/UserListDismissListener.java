/*
 * Dialog button handler whose click runs no code, leaving only the dialog's own behaviour.
 */
package com.ixnovio.chat;

import android.content.DialogInterface;

class UserListDismissListener implements DialogInterface.OnClickListener{

	final UserList userList;
	
	UserListDismissListener(UserList list){
		this.userList = list;
	}
	
	@Override
	public void onClick(DialogInterface arg0, int arg1) {

	}

}

/*
 * Throws away the dialog's edits: reloads the list with the filters already stored on UserList and
 * shows the main panel again.
 */
package com.ixnovio.chat;

import android.view.View;
import android.widget.LinearLayout;

class CancelSearchListener implements View.OnClickListener{

	final UserList userList;
	
	CancelSearchListener(UserList list){
		this.userList = list;
	}
	
	@Override
	public void onClick(View v) {
		
		// The clicked view's context must be a UserList, or this cast throws.
		UserList context = (UserList) v.getContext();
		UserListLoader task = new UserListLoader(context);
		task.execute();
		
		LinearLayout mainLayout = (LinearLayout) userList.findViewById(R.id.ll_userlist_main);
		LinearLayout dialogLayout = (LinearLayout) userList.findViewById(R.id.ll_userlist_dialog);
		
		mainLayout.setVisibility(View.VISIBLE);
		dialogLayout.setVisibility(View.GONE);
	}

}

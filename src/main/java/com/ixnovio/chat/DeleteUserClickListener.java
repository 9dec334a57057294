/*
 * Sends a delete request for the list through EditOnlineTask and switches from the dialog panel
 * back to the main list.
 */
package com.ixnovio.chat;

import android.view.View;
import android.widget.LinearLayout;

class DeleteUserClickListener implements View.OnClickListener{

	final UserList userList;
	
	DeleteUserClickListener(UserList list){
		this.userList = list;
	}
	
	@Override
	public void onClick(View v) {
		
		EditOnlineTask task = new EditOnlineTask(userList, userList.getApplicationContext(), "delete");
		task.execute();
		
		
		// The task runs asynchronously, so the panels switch before the server answers.
		LinearLayout mainLayout = (LinearLayout) userList.findViewById(R.id.ll_userlist_main);
		LinearLayout dialogLayout = (LinearLayout) userList.findViewById(R.id.ll_userlist_dialog);
		
		mainLayout.setVisibility(View.VISIBLE);
		dialogLayout.setVisibility(View.GONE);
	}

}

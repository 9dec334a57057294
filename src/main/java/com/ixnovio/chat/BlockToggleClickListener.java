/*
 * Sends a block or unblock request through EditOnlineTask for the user list, then switches from
 * the dialog panel back to the main list.
 */
package com.ixnovio.chat;

import android.view.View;
import android.widget.LinearLayout;

class BlockToggleClickListener implements View.OnClickListener{

	final UserList userList;
	
	BlockToggleClickListener(UserList list){
		this.userList = list;
	}
	
	@Override
	public void onClick(View v) {

		// displayFlag equal to "0" sends unblock; any other value sends block. A null displayFlag
		// throws here.
		if(userList.displayFlag.compareTo("0") == 0){
			EditOnlineTask task = new EditOnlineTask(userList, userList.getApplicationContext(), "unblock");
			task.execute();
		} else {
			EditOnlineTask task = new EditOnlineTask(userList, userList.getApplicationContext(), "block");
			task.execute();
		}
		
		
		// The task runs asynchronously, so the panels switch back before the server responds.
		LinearLayout mainLayout = (LinearLayout) userList.findViewById(R.id.ll_userlist_main);
		LinearLayout dialogLayout = (LinearLayout) userList.findViewById(R.id.ll_userlist_dialog);
		
		mainLayout.setVisibility(View.VISIBLE);
		dialogLayout.setVisibility(View.GONE);
	}

}

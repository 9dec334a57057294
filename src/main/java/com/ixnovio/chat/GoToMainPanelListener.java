/*
 * Leaves the user list for the main panel: starts MainPanel and finishes UserList so it does not
 * stay on the back stack.
 */
package com.ixnovio.chat;

import android.content.Intent;
import android.view.View;

class GoToMainPanelListener implements View.OnClickListener{
	
	final UserList userList;
	
	GoToMainPanelListener(UserList list){
		this.userList = list;
	}
	
	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		i.setClass(userList.getBaseContext(), MainPanel.class);
		userList.startActivity(i);
		userList.finish();
	}
	
}

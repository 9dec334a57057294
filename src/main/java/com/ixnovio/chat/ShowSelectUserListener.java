/*
 * Closes the select-user panel and shows the main list again; it sends no request and changes no
 * UserList state.
 */
package com.ixnovio.chat;

import android.view.View;
import android.widget.LinearLayout;

class ShowSelectUserListener implements View.OnClickListener{

	final UserList userList;
	
	ShowSelectUserListener(UserList list){
		this.userList = list;
	}
	
	@Override
	public void onClick(View v) {

		LinearLayout mainLayout = (LinearLayout) userList.findViewById(R.id.ll_userlist_main);
		LinearLayout selectUserLayout = (LinearLayout) userList.findViewById(R.id.ll_userlist_selectuser);
		
		mainLayout.setVisibility(View.VISIBLE);
		selectUserLayout.setVisibility(View.GONE);
	}

}

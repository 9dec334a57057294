/*
 * Sends a report through SendReportTask, then switches from the dialog panel back to the main list
 * without waiting for the task to finish.
 */
package com.ixnovio.chat;

import android.view.View;
import android.widget.LinearLayout;

class ReportClickListener implements View.OnClickListener{

	final UserList userList;
	
	ReportClickListener(UserList list){
		this.userList = list;
	}
	
	@Override
	public void onClick(View v) {

		SendReportTask task = new SendReportTask(userList, userList.getApplicationContext());
		task.execute();
		
		LinearLayout mainLayout = (LinearLayout) userList.findViewById(R.id.ll_userlist_main);
		LinearLayout dialogLayout = (LinearLayout) userList.findViewById(R.id.ll_userlist_dialog);
		
		mainLayout.setVisibility(View.VISIBLE);
		dialogLayout.setVisibility(View.GONE);
	}

}

/*
 * Copies the search dialog's controls into the UserList filter fields, resets paging to page 0,
 * starts a UserListLoader, and switches from the dialog panel back to the main list.
 * FillSearchDialogListener does the reverse mapping when the dialog opens, so both classes must
 * use the same encodings.
 */
package com.ixnovio.chat;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

class ApplySearchListener implements View.OnClickListener{

	final UserList userList;
	
	ApplySearchListener(UserList list){
		this.userList = list;
	}
	
	@Override
	public void onClick(View v) {
		
		// -1 means no sex filter, and it stays only if neither box is checked.
		userList.sexFilter = -1;
		
		CheckBox checkbox = null;
		
		checkbox = (CheckBox) userList.findViewById(R.id.uldlg_male);
		
		if(checkbox.isChecked()){
			userList.sexFilter = 0; 
		}
		
		checkbox = (CheckBox) userList.findViewById(R.id.uldlg_female);
		
		// This check runs after the male check, so female wins if both boxes are checked; the
		// check listeners normally keep them exclusive.
		if(checkbox.isChecked()){
			userList.sexFilter = 1;
		}
		
		Spinner spinner = (Spinner) userList.findViewById(R.id.uldlg_pref);

		userList.regionFilter = (int) spinner.getSelectedItemId();
		
		spinner = (Spinner) userList.findViewById(R.id.uldlg_agefrom);

		// Age spinners start at 18, so item id 7 gives 25.
		userList.ageFromFilter = 18 + (int) spinner.getSelectedItemId();
		
		spinner = (Spinner) userList.findViewById(R.id.uldlg_ageto);

		userList.ageToFilter = 18 + (int) spinner.getSelectedItemId();
		
		checkbox = (CheckBox) userList.findViewById(R.id.uldlg_photo);
		
		userList.photoOnlyFilter = checkbox.isChecked();
		
		checkbox = (CheckBox) userList.findViewById(R.id.uldlg_block);
		
		userList.hideBlockedFilter = checkbox.isChecked();
		
		spinner = (Spinner) userList.findViewById(R.id.uldlg_order);
		
		userList.orderFilter = (int) spinner.getSelectedItemId();
		
		// A new search always starts again from the first page.
		userList.page = 0;
		
		UserListLoader task = new UserListLoader(userList);
		task.execute();
		
		LinearLayout mainLayout = (LinearLayout) userList.findViewById(R.id.ll_userlist_main);
		LinearLayout dialogLayout = (LinearLayout) userList.findViewById(R.id.ll_userlist_dialog);
		
		mainLayout.setVisibility(View.VISIBLE);
		dialogLayout.setVisibility(View.GONE);
	}

}

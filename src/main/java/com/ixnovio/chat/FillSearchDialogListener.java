/*
 * Loads the UserList filter fields into the search dialog's controls and shows the dialog in place
 * of the main list. This reverses the encoding that ApplySearchListener uses when the dialog is
 * applied.
 */
package com.ixnovio.chat;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

class FillSearchDialogListener implements View.OnClickListener{

	final UserList userList;
	
	FillSearchDialogListener(UserList list){
		this.userList = list;
	}
	
	@Override
	public void onClick(View v) {
		
		UserList context = (UserList) v.getContext();
		
		CheckBox checkbox = null;
		
		checkbox = (CheckBox) userList.findViewById(R.id.uldlg_male);
		
		// A sexFilter other than 0 or 1, such as -1, leaves both boxes unchecked.
		if(context.sexFilter == 0){
			checkbox.setChecked(true);
		} else {
			checkbox.setChecked(false);
		}
		
		checkbox = (CheckBox) userList.findViewById(R.id.uldlg_female);
		
		if(context.sexFilter == 1){
			checkbox.setChecked(true);
		} else {
			checkbox.setChecked(false);
		}
		
		Spinner spinner = (Spinner) userList.findViewById(R.id.uldlg_pref);
		
		// regionFilter is used directly as a spinner position.
		spinner.setSelection(context.regionFilter);
		
		spinner = (Spinner) userList.findViewById(R.id.uldlg_agefrom);
		
		// Ages outside 18 to 99 fall back to the first entry, 18; otherwise age 25 selects
		// position 7.
		if(context.ageFromFilter < 18 || context.ageFromFilter > 99){
			spinner.setSelection(0);
		} else {
			spinner.setSelection(context.ageFromFilter - 18);
		}
		
		spinner = (Spinner) userList.findViewById(R.id.uldlg_ageto);
		
		if(context.ageToFilter < 18 || context.ageToFilter > 99){
			// Position 81 is 18 + 81 = 99, the top of the range.
			spinner.setSelection(81);
		} else {
			spinner.setSelection(context.ageToFilter - 18);
		}
		
		CheckBox photoFilterCheckbox = (CheckBox) userList.findViewById(R.id.uldlg_photo);
		photoFilterCheckbox.setChecked(context.photoOnlyFilter);
		
		CheckBox blockFilterCheckbox = (CheckBox) userList.findViewById(R.id.uldlg_block);
		blockFilterCheckbox.setChecked(context.hideBlockedFilter);
		
		spinner = (Spinner) userList.findViewById(R.id.uldlg_order);
		
		spinner.setSelection(context.orderFilter);
		
		LinearLayout mainLayout = (LinearLayout) userList.findViewById(R.id.ll_userlist_main);
		LinearLayout dialogLayout = (LinearLayout) userList.findViewById(R.id.ll_userlist_dialog);
		
		// All controls are filled before the dialog panel becomes visible.
		mainLayout.setVisibility(View.GONE);
		dialogLayout.setVisibility(View.VISIBLE);
		
	}

}

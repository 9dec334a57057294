/*
 * Keeps the sex checkboxes exclusive: checking female unchecks male, while unchecking female
 * leaves male as it is.
 */
package com.ixnovio.chat;

import android.view.View;
import android.widget.CheckBox;

class FemaleCheckListener implements View.OnClickListener{

	final UserList userList;
	
	FemaleCheckListener(UserList list){
		this.userList = list;
	}
	
	@Override
	public void onClick(View v) {
		
		if(((CheckBox) v).isChecked()){
			((CheckBox) userList.findViewById(R.id.uldlg_male)).setChecked(false);
		}
		
	}

}

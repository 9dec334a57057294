/*
 * Keeps the sex checkboxes exclusive: checking male unchecks female, while unchecking male leaves
 * female as it is.
 */
package com.ixnovio.chat;

import android.view.View;
import android.widget.CheckBox;

class MaleCheckListener implements View.OnClickListener{

	final UserList userList;
	
	MaleCheckListener(UserList list){
		this.userList = list;
	}
	
	@Override
	public void onClick(View v) {
		
		if(((CheckBox) v).isChecked()){
			((CheckBox) userList.findViewById(R.id.uldlg_female)).setChecked(false);
		}		
		
	}

}

/*
 * Closes the profile form: it hides the soft keyboard using the clicked view's window token, then
 * sets the name-and-intro layout, which ProfileFetchTask shows, to GONE.
 */
package com.ixnovio.chat;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

class HideNameFormListener implements View.OnClickListener {

	final MainPanel panel;
	
	HideNameFormListener(MainPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) panel.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		LinearLayout layout = (LinearLayout)panel.findViewById(R.id.ll_mainpanel_nameetc);
		layout.setVisibility(View.GONE);
	}
}

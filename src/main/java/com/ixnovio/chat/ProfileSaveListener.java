/*
 * Checks the nickname and self-introduction inputs and starts NicknameUpdateTask once both pass,
 * then hides the keyboard and the name form.
 */
package com.ixnovio.chat;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

class ProfileSaveListener implements View.OnClickListener {

	final MainPanel panel;
	
	ProfileSaveListener(MainPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onClick(View v) {
		EditText edit = (EditText)panel.findViewById(R.id.mod_nickname);
		// Trimmed before checking, so "  Bob  " counts as 3 characters and is written back as
		// "Bob". Lengths from 1 to 15 pass.
		String inputStr = edit.getText().toString().trim();
		if (inputStr.length() == 0) {
			Toast toast = Toast.makeText(panel.getApplicationContext(),
					panel.getText(R.string.regerr_nickname),
					Toast.LENGTH_SHORT);
			toast.show();
			// Each failed check returns early, leaving the form and keyboard open for correction.
			return;
		} else if (inputStr.length() > 15) {
			Toast toast = Toast.makeText(panel.getApplicationContext(),
					panel.getText(R.string.regerr_nicktoolong),
					Toast.LENGTH_SHORT);
			toast.show();
			return;
		}
		edit.setText(inputStr);
		edit = (EditText)panel.findViewById(R.id.mod_selfintro);
		// The self-introduction is checked only after the nickname passes, with a limit of 150
		// characters.
		inputStr = edit.getText().toString().trim();
		if (inputStr.length() == 0) {
			Toast toast = Toast.makeText(panel.getApplicationContext(),
					panel.getText(R.string.regerr_selfintro),
					Toast.LENGTH_SHORT);
			toast.show();
			return;
		} else if (inputStr.length() > 150) {
			Toast toast = Toast.makeText(panel.getApplicationContext(),
					panel.getText(R.string.regerr_selftoolong),
					Toast.LENGTH_SHORT);
			toast.show();
			return;
		}
		edit.setText(inputStr);
		// Both fields hold their trimmed text by the time the update task starts.
		new NicknameUpdateTask(panel, panel.getApplicationContext()).execute();
		InputMethodManager imm = (InputMethodManager) panel.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		LinearLayout layout = (LinearLayout)panel.findViewById(R.id.ll_mainpanel_nameetc);
		layout.setVisibility(View.GONE);
	}
}

/*
 * Dialog button handler that does nothing, so a click only dismisses the dialog.
 */
package com.ixnovio.chat;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {

	final MainPanel panel;
	
	NoOpDialogListener(MainPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}

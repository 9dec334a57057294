/*
 * Dialog button handler that takes no action on click, leaving only the dialog's own closing
 * behavior.
 */
package com.ixnovio.chat;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
	final GCMRegist regist;
	
	DismissDialogListener(GCMRegist regist) {
		this.regist = regist;
	}
	public void onClick(DialogInterface dialog, int which) { }
}

/*
 * Dialog button handler that finishes its GCMRegist activity on click; which button it was is
 * ignored.
 */
package com.ixnovio.chat;

import android.content.DialogInterface;

class CloseDialogListener implements DialogInterface.OnClickListener {
	final GCMRegist regist;
	
	CloseDialogListener(GCMRegist regist) {
		this.regist = regist;
	}
	public void onClick(DialogInterface dialog, int which) {
		regist.finish();
	}
}

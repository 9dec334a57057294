/*
 * Dialog button handler that finishes the GCMRegist activity it holds, whichever button of the
 * dialog was clicked.
 */
package com.ixnovio.chat;

import android.content.DialogInterface;

class RegisterFinishDialogListener implements DialogInterface.OnClickListener {
	final GCMRegist regist;
	
	RegisterFinishDialogListener(GCMRegist regist) {
		this.regist = regist;
	}
	public void onClick(DialogInterface dialog, int which) {
		regist.finish();
	}
}

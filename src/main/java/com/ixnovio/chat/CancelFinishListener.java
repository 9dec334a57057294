/*
 * Dialog button handler that finishes the GCMRegist activity it was built with, whichever button
 * was pressed.
 */
package com.ixnovio.chat;

import android.content.DialogInterface;

class CancelFinishListener implements DialogInterface.OnClickListener {
	final GCMRegist regist;
	
	CancelFinishListener(GCMRegist regist) {
		this.regist = regist;
	}
	public void onClick(DialogInterface dialog, int whichButton) {
		regist.finish();
    }
}

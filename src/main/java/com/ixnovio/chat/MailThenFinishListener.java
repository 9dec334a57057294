/*
 * Starts a mail composer for the address in R.string.mailaddress, then finishes GCMRegist; the
 * mail activity launch is already requested, so finishing does not cancel it.
 */
package com.ixnovio.chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class MailThenFinishListener implements DialogInterface.OnClickListener {
	final GCMRegist regist;
	
	MailThenFinishListener(GCMRegist regist) {
		this.regist = regist;
	}
	public void onClick(DialogInterface dialog, int whichButton) {
		Intent mail = new Intent(Intent.ACTION_SENDTO, 
				                 Uri.parse( "mailto:" + regist.getText(R.string.mailaddress).toString()));
		regist.startActivity(mail);
		regist.finish();
	}
}

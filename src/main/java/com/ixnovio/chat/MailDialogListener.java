/*
 * Dialog button handler that opens a mail composer for the address in R.string.mailaddress by
 * starting an ACTION_SENDTO intent with a mailto: URI, leaving GCMRegist open.
 */
package com.ixnovio.chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class MailDialogListener implements DialogInterface.OnClickListener {
	final GCMRegist regist;
	
	MailDialogListener(GCMRegist regist) {
		this.regist = regist;
	}
	public void onClick(DialogInterface dialog, int whichButton) {
		Intent mail = new Intent(Intent.ACTION_SENDTO, 
				                 Uri.parse( "mailto:" + regist.getText(R.string.mailaddress).toString() ));
		regist.startActivity(mail);
	}
}

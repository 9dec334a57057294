package com.ixnovio.chat;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * The contact button: opens a mail to the support address and keeps the screen.
 */
class ToiawaseButtonListener implements View.OnClickListener {
	final GCMRegist regist;
	
	ToiawaseButtonListener(GCMRegist regist) {
		this.regist = regist;
	}
	public void onClick(View view) {
		Intent mail = new Intent(Intent.ACTION_SENDTO, 
				                 Uri.parse( "mailto:" + regist.getText(R.string.mailaddress).toString() ));
		regist.startActivity(mail);
	}
}

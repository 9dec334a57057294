/*
 * Click handler that opens WebViewer on the address stored in R.string.url_reg_kiyaku, passed as
 * the "URL" extra that WebViewer loads in onResume.
 */
package com.ixnovio.chat;

import android.content.Intent;
import android.view.View;

class TermsLinkListener implements View.OnClickListener {
	final GCMRegist regist;
	
	TermsLinkListener(GCMRegist regist) {
		this.regist = regist;
	}
	public void onClick(View view) {
		Intent i = new Intent();
        i.setClass(regist.getBaseContext(), WebViewer.class);
        i.putExtra("URL", regist.getBaseContext().getString(R.string.url_reg_kiyaku));
				
		regist.startActivity(i);
	}
}

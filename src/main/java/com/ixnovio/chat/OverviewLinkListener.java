/*
 * Click handler that opens WebViewer on the address stored in R.string.url_reg_gaiyou, passed as
 * the "URL" extra that WebViewer loads in onResume.
 */
package com.ixnovio.chat;

import android.content.Intent;
import android.view.View;

class OverviewLinkListener implements View.OnClickListener {
	final GCMRegist regist;
	
	OverviewLinkListener(GCMRegist regist) {
		this.regist = regist;
	}
	public void onClick(View view) {
		Intent i = new Intent();
        i.setClass(regist.getBaseContext(), WebViewer.class);
        i.putExtra("URL", regist.getBaseContext().getString(R.string.url_reg_gaiyou));
				
		regist.startActivity(i);
	}
}

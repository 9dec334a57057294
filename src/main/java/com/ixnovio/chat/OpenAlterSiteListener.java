package com.ixnovio.chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class OpenAlterSiteListener implements DialogInterface.OnClickListener {

	final GcmRegistTask panel;

	OpenAlterSiteListener(GcmRegistTask panel) {
		this.panel = panel;
	}

	/**
	 * Opens the URL from the ALTERSITE reply in a viewing app, then closes the registration
	 * screen.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Uri originUrl = Uri.parse(panel.alterSite);
		Intent intent = new Intent(Intent.ACTION_VIEW, originUrl);
		panel.registActivity.startActivity(intent);
		panel.registActivity.finish();
	}
}

/*
 * Opens the address that GcmRegistTask stored in alterSite before this dialog appeared, with a
 * VIEW intent, then finishes the registration activity.
 */
package com.ixnovio.chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class OpenAlterSiteListener implements DialogInterface.OnClickListener {

	final GcmRegistTask task;

	OpenAlterSiteListener(GcmRegistTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Uri originUrl = Uri.parse(task.alterSite);
		Intent intent = new Intent(Intent.ACTION_VIEW, originUrl);
		task.registActivity.startActivity(intent);
		task.registActivity.finish();
	}
}

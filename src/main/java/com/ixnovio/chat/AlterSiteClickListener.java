/*
 * Handles the positive button of the dialog that UserListLoader shows for an ALTERSITE reply. It
 * opens the server-supplied altUrl with an ACTION_VIEW intent and then closes the user list.
 */
package com.ixnovio.chat;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;

class AlterSiteClickListener implements OnClickListener {

	final UserListLoader loader;

	AlterSiteClickListener(final UserListLoader loader) {
		this.loader = loader;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		Uri uri = Uri.parse(this.loader.altUrl);
		Intent layoutIntent = new Intent(Intent.ACTION_VIEW, uri);
		loader.userList.startActivity(layoutIntent);
		this.loader.userList.finish();
	}
}

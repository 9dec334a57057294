/*
 * Handles the negative button of that same dialog by closing the user list activity without
 * opening anything.
 */
package com.ixnovio.chat;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class CancelClickListener implements OnClickListener {

	final UserListLoader loader;

	CancelClickListener(final UserListLoader loader) {
		this.loader = loader;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		loader.userList.finish();
	}
}

package com.ixnovio.chat;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

/**
 * Declining the other-site offer closes the user list.
 */
class CancelClickListener implements OnClickListener {

	final UserListLoader ull;

	CancelClickListener(final UserListLoader ullArg) {
		this.ull = ullArg;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ull.userList.finish();
	}
}

/*
 * Yes button of the ALTERSITE dialog. It opens owner.alterUrl, read from the last fetch reply,
 * with an ACTION_VIEW intent, then finishes the chat screen.
 */
package com.ixnovio.chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class OpenSiteListener implements android.content.DialogInterface.OnClickListener {

	final MessageFetchTask owner;

	/**
	 * @param messageFetchTask
	 */
	OpenSiteListener(MessageFetchTask messageFetchTask) {
		owner = messageFetchTask;
	}

	public void onClick(DialogInterface dialog, int which) {
		// ブラウザで移転先サイトを開く
		Uri uri = Uri.parse(owner.alterUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        	owner.panel.startActivity(intent);
		// メッセージ画面からの離脱
		owner.panel.finish();
	}
}

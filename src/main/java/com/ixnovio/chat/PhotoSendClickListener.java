package com.ixnovio.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;

class PhotoSendClickListener implements OnClickListener {

	final ChatPanel panel;

	/**
	 * @param chatPanel
	 */
	PhotoSendClickListener(ChatPanel chatPanel) {
		panel = chatPanel;
	}

	public void onClick(View v) {
		Context context = v.getContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The alert defaults to on; the dialog's yes button starts the photo send, reading
		// panel.photoPath when it is pressed. With the alert off the photo is sent at once.
		if (prefs.getBoolean(context.getString(R.string.apprefs_sendalert_key), true)) {
			new AlertDialog.Builder( //.Builderはアラートダイアログの設定をしてくれます。
				panel
				).setMessage(panel.nickname + context.getText(R.string.m_photosendalert))
				// ボタンのタイトル(YES)とリスナー
				.setPositiveButton(R.string.btn_yes,new PhotoSendConfirmListener(this)
				// ボタンのタイトル(NO)とリスナー
				).setNegativeButton(R.string.btn_no,new PhotoSendCancelListener(this)
				).show();
		} else {
			new PhotoSendConfirmListener(this).onClick(null, DialogInterface.BUTTON_POSITIVE);
		}
	}
}

/*
 * Handles the send button by checking the typed message, then either asking for confirmation or
 * sending at once.
 */
package com.ixnovio.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

class SendClickListener implements OnClickListener {

	final ChatPanel panel;

	/**
	 * @param chatPanel
	 */
	SendClickListener(ChatPanel chatPanel) {
		panel = chatPanel;
	}

	public void onClick(View v) {
		Context context = v.getContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// An empty input only shows a toast and hides the progress indicator, and nothing is sent.
		if (panel.messageInput.getText().length() == 0) {
			panel.setProgressBarIndeterminateVisibility(false);
			Toast.makeText(context, context.getText(R.string.am_noinputmsg),Toast.LENGTH_SHORT).show();
		} else if (panel.messageInput.getText().length() > 150) {
			panel.setProgressBarIndeterminateVisibility(false);
			Toast.makeText(context, context.getText(R.string.am_msgtoolong),Toast.LENGTH_SHORT).show();
		} else {
			// The alert setting defaults to on. Yes goes to SendConfirmListener, which starts the
			// send, and No does nothing.
			if (prefs.getBoolean(context.getString(R.string.apprefs_sendalert_key), true)) {
				new AlertDialog.Builder( //.Builderはアラートダイアログの設定をしてくれます。
					panel
				).setMessage(panel.nickname + context.getText(R.string.m_sendalert))
				// ボタンのタイトル(YES)とリスナー
				.setPositiveButton(R.string.btn_yes,new SendConfirmListener(this)
				// ボタンのタイトル(NO)とリスナー
				).setNegativeButton(R.string.btn_no,new SendCancelListener(this)
				).show();
			} else {
				// With the alert off the text is sent at once. SendMessageTask repeats these
				// length checks in its own onPreExecute.
				new SendMessageTask(panel).execute();
			}
		}
	}
}

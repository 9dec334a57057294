/*
 * Handles chat update broadcasts for the open ChatPanel: when the sender id matches the panel's
 * partner, ignoring case, a read action marks all messages read and a write action starts a
 * MessageFetchTask for the first message id.
 */
package com.ixnovio.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;

public class ChatUpdateReceiver extends BroadcastReceiver {
	public ChatPanel panel = null;

	public void onReceive(Context context, Intent intent) {
		Bundle extra = intent.getExtras();
		String action = extra.getString("action");
		String uidreceived = extra.getString("userid");
		// msgid carries a JSON array of message ids
		String msgid = extra.getString("msgid");
		String[] msgids = null;
		if (msgid != null) {
			try {
				JSONArray arr = new JSONArray(msgid);
				msgids = new String[arr.length()];
				for (int i = 0; i < arr.length(); i++) {
					msgids[i] = arr.getString(i);
				}
			} catch (JSONException e) {
			}
		}
		// A missing msgid, or one that fails to parse, falls back to the single id "1".
		if(msgids == null)
			msgids = new String[]{"1"};
		
		// Nothing happens while panel is null.
		if (panel != null) {
			if (panel.getIntent().getStringExtra("uidtarget")
					.compareToIgnoreCase(uidreceived) == 0) {

				  if (action.compareToIgnoreCase("read")==0) {
					  panel.markAllRead();
				  }
				  if (action.compareToIgnoreCase("write") == 0) {
					  new MessageFetchTask(panel, Integer.decode(msgids[0])).execute();
				  }

			}
		}
	}
}

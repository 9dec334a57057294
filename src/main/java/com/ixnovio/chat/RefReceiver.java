/*
 * Stores a non-empty "referrer" broadcast extra in default preferences, where GCMRegist later
 * checks for it, and starts ReferrerLogTask. A missing or empty extra is ignored.
 */
package com.ixnovio.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class RefReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		if (referrer != null && referrer.length() > 0) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("referrer", referrer);
			editor.commit();
			new ReferrerLogTask(context, 0).execute();
		}
	}
}

/*
 * Shows the preferences from R.layout.apprefs and sets RESULT_OK at once, so the caller gets OK
 * however the screen closes.
 */
package com.ixnovio.chat;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class MPapprefs extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.addPreferencesFromResource(R.layout.apprefs);
		this.setResult(RESULT_OK, null);
	}
}

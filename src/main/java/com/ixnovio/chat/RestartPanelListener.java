/*
 * Starts a fresh MainPanel and finishes this one, so the panel is rebuilt from scratch.
 */
package com.ixnovio.chat;

import android.content.Intent;
import android.view.View;

class RestartPanelListener implements View.OnClickListener {

	final MainPanel panel;
	
	RestartPanelListener(MainPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onClick(View v) {
		Intent refreshIntent = new Intent();
		refreshIntent.setClass(panel.getBaseContext(), MainPanel.class);
		panel.startActivity(refreshIntent);
		panel.finish();
	}
}

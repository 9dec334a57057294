/*
 * Dialog button handler that finishes the MainPanel activity it was built with.
 */
package com.ixnovio.chat;

import android.content.DialogInterface;

class FinishPanelListener implements DialogInterface.OnClickListener {
	
	final MainPanel panel;
	
	FinishPanelListener(MainPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		panel.finish();
	}
}

/*
 * Reloads the current page in the panel's WebView on click.
 */
package com.ixnovio.chat;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
	
	final MainPanel panel;
	
	ReloadClickListener(MainPanel panel) {
		this.panel = panel;
	}
	
	@Override
	public void onClick(View v) {
		panel.webView.reload();
	}
}

/*
 * Steps the panel's WebView back through its history, and closes the panel once there is nothing
 * left to go back to.
 */
package com.ixnovio.chat;

import android.view.View;

class BackNavigationListener implements View.OnClickListener {

	final MainPanel panel;
	
	BackNavigationListener(MainPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onClick(View v) {
		if(panel.webView.canGoBack()) {
			panel.webView.goBack();
		} else {
			panel.finish();
		}
	}
}

/*
 * Mirrors WebView loading progress in the activity's progress indicator. Activity progress runs
 * from 0 to 10000, so page progress 45 becomes 4500.
 */
package com.ixnovio.chat;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ProgressChromeClient extends WebChromeClient {
	
	final MainPanel panel;
	
	ProgressChromeClient(MainPanel panel) {
		super();
		this.panel = panel;
	}

	public void onProgressChanged(WebView view, int progress) {  
		super.onProgressChanged(view, progress);
		panel.setProgress(progress * 100);
	}
}

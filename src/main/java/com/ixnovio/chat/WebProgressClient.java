/*
 * Forwards WebView load progress to the viewer's window progress bar.
 */
package com.ixnovio.chat;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebProgressClient extends WebChromeClient {

	final WebViewer viewer;

	WebProgressClient(final WebViewer webViewer) {
		super();
		this.viewer = webViewer;
	}

	@Override
	public void onProgressChanged(WebView view, final int newProgress) {
		super.onProgressChanged(view, newProgress);
		// WebView reports progress from 0 to 100, while Activity.setProgress expects 0 to 10000,
		// so 45 becomes 4500.
		this.viewer.setProgress(100 * newProgress);
	}

}

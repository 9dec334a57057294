/*
 * Keeps link navigation inside the viewer's WebView, except for mailto links, which are handed to
 * an ACTION_SENDTO intent.
 */
package com.ixnovio.chat;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebNavigationClient extends WebViewClient {

	final WebViewer viewer;

	WebNavigationClient(final WebViewer viewArg) {
		super();
		this.viewer = viewArg;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, final String url) {
		String urlhead = url.substring(0, 7);
		if (urlhead.equals("mailto:")) {
			Intent i = new Intent(Intent.ACTION_SENDTO,Uri.parse(url));
			viewer.startActivity(i);
			// Reloads the current page so the WebView stays on the page it was showing before the
			// mail app opens.
			view.reload();
		} else {
			view.loadUrl(url);
		}
		// Returning true tells the WebView that this method handled the URL.
		return true;
	}
}

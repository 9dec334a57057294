/*
 * Sends mailto links to a SENDTO intent and market links to a VIEW intent, reloading the page
 * afterward. Every other URL loads in this WebView, and returning true stops default handling.
 */
package com.ixnovio.chat;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class UrlOverrideClient extends WebViewClient {
	
	final MainPanel panel;
	
	UrlOverrideClient(MainPanel panel) {
		super();
		this.panel = panel;
	}

	public boolean shouldOverrideUrlLoading(WebView view, String url){
		if (url.startsWith("mailto:")) {
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
			panel.startActivity(intent);
			view.reload();
		} else if (url.startsWith("market://")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			panel.startActivity(intent);
			view.reload();
		} else {
			view.loadUrl(url);
		}
		return true;
	}
}

/*
 * Shows the page named by the "URL" intent extra in a WebView with zoom, JavaScript and a wide
 * viewport, plus progress and navigation clients. The WebView state is saved with the activity and
 * restored in onCreate, which also keeps the bundle in a static field that onResume checks before
 * loading the extra URL. Back steps through the WebView history before finishing, and a close
 * button is shown unless the "backbutton" extra is false.
 */
package com.ixnovio.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

public class WebViewer extends Activity {
	private WebView webView;
	/**
	 * Static, so all WebViewer instances share it and each onCreate replaces it with its own
	 * bundle.
	 */
	private static Bundle savedState = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Features go before setContentView, which would throw otherwise.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webviewer);
		
		webView = (WebView) findViewById(R.id.WebViewId);
		WebSettings settings = webView.getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setJavaScriptEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setPluginsEnabled(true);
		settings.setSaveFormData(true);
		settings.setSavePassword(false);
		settings.setUseWideViewPort(true);
		webView.setInitialScale(1);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setVerticalScrollbarOverlay(true);
		webView.setWebChromeClient(new WebProgressClient(this));
		webView.setWebViewClient(new WebNavigationClient(this));
		
		WebViewer.savedState = savedInstanceState;
		if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		}
		
		// 戻るボタンが表示されている場合
		Intent i = this.getIntent();
		// A missing extra counts as true; only an explicit false leaves the close button as the
		// layout sets it.
		Boolean button = i
				.getBooleanExtra("backbutton", true);

		if (button) {
			Button back = (Button) findViewById(R.id.webclose);
			back.setOnClickListener(new CloseClickListener(this));
			back.setVisibility(Button.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back steps through page history first and consumes the key; with no history the
			// activity finishes.
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			} else {
				this.finish();
			}
			break;
		}
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// saveState stores the page history in outState, which onCreate restores.
		webView.saveState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Loads only on a fresh start with an empty history. Resuming after another activity keeps
		// the current page, and a restore keeps the page restored in onCreate.
		if ((WebViewer.savedState == null) && (!webView.canGoBack())) {
			Intent i = getIntent();
			String url = i.getStringExtra("URL");
			webView.loadUrl(url);
		}
	}
}

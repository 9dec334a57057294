package com.ixnovio.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebViewerTest {

	private static final String PAGE = "http://127.0.0.1:18080/kiyaku.html";

	private static WebViewer open() {
		Intent intent = new Intent(Phone.app(), WebViewer.class).putExtra("URL", PAGE);
		return Robolectric.buildActivity(WebViewer.class, intent).setup().get();
	}

	/** The page of the URL extra, kept when the screen turns; Back goes back in the page, then closes. */
	@Test
	public void showsPageAndBackWalksHistoryThenCloses() {
		ActivityController<WebViewer> controller = Robolectric.buildActivity(WebViewer.class,
				new Intent(Phone.app(), WebViewer.class).putExtra("URL", PAGE)).setup();
		WebView web = controller.get().findViewById(R.id.WebViewId);
		assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
		assertFalse(web.getSettings().getSavePassword());
		// the engine's history of the pages shown: this one, then a link followed from it
		shadowOf(web).pushEntryToHistory(PAGE);
		WebViewer viewer = controller.recreate().get();
		web = viewer.findViewById(R.id.WebViewId);
		assertEquals(PAGE, web.getUrl());
		shadowOf(web).pushEntryToHistory("http://127.0.0.1:18080/gaiyou.html");
		viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(viewer.isFinishing());
		assertEquals(PAGE, web.getUrl());
		viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(viewer.isFinishing());
	}

	/** The close button closes; a mailto link opens mail. */
	@Test
	public void closeButtonClosesAndMailtoOpensMail() {
		WebViewer viewer = open();
		WebView web = viewer.findViewById(R.id.WebViewId);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:support@example.com"));
		Intent mail = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@example.com", mail.getDataString());
		viewer.findViewById(R.id.webclose).performClick();
		assertTrue(viewer.isFinishing());
	}
}

/*
 * Robolectric tests of the main panel, its WebView and the JavaScript interface the page calls,
 * against a local ChatServer and the billing object that Phone.ready returns. open waits for the
 * page reload that follows the purchase check at start, and several tests use the reload count as
 * the sign that a purchase was handled. Purchases the server could not take are counted in the
 * consumelog table, and the execInterval preference shows the retry delay.
 */
package com.ixnovio.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import chatserver.ChatServer;

import com.android.vending.billing.InAppBillingStandIn;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The main panel and the calls of its web page. */
@RunWith(RobolectricTestRunner.class)
public class MainPanelTest {

	private ChatServer server;
	private ChatServer.User me;
	private InAppBillingStandIn billing;

	@Before
	public void setUp() {
		billing = Phone.ready();
		server = Phone.server();
		me = Phone.registered();
	}

	@After
	public void tearDown() {
		Phone.stopServer();
	}

	/** Opens the panel and waits for the purchase check that runs at its start. */
	private static MainPanel open(Intent intent) {
		MainPanel panel = Robolectric.buildActivity(MainPanel.class, intent).setup().get();
		// The panel's start triggers a purchase check that ends in a page reload; waiting for it
		// keeps later reload counts from including it.
		Phone.until(() -> shadowOf(panel.webView).getReloadInvocations() > 0);
		return panel;
	}

	private static MainPanel open() {
		return open(new Intent(Phone.app(), MainPanel.class));
	}

	private static MainPanelActions page(MainPanel panel) {
		// The page reaches the panel through the JavaScript interface registered as jsiMainPanel,
		// and the tests call its methods as the page would.
		return (MainPanelActions) shadowOf(panel.webView).getJavascriptInterface("jsiMainPanel");
	}

	private static String loaded(MainPanel panel) {
		return shadowOf(panel.webView).getLastLoadedUrl();
	}

	private static long consumeLogRows(MainPanel panel) {
		// Rows in consumelog are purchases kept for a later post to the server; 0 means none is
		// pending.
		return DatabaseUtils.queryNumEntries(new LogDatabaseHelper(panel).getReadableDatabase(), "consumelog");
	}

	/** The top page, a notification's URI, or the server page that the chat came from. */
	@Test
	public void loadsTheTopPageOrTheGivenOne() {
		// The top URL is url_webviewtop followed by the hash and &ver=1.
		String top = Phone.app().getString(R.string.url_webviewtop) + Phone.hash() + "&ver=1";
		assertEquals(top, loaded(open()));
		Intent notification = new Intent(Phone.app(), MainPanel.class).putExtra("URI", "campaign?id=3");
		// A relative URI from a notification is resolved against the server and gets &hss= with
		// the hash and &ver=1 appended.
		assertEquals("http://127.0.0.1:18080/campaign?id=3&hss=" + Phone.hash() + "&ver=1", loaded(open(notification)));
		Intent fromChat = new Intent(Phone.app(), MainPanel.class).putExtra("mpurl", "http://127.0.0.1:18080/profile?u=2");
		assertEquals("http://127.0.0.1:18080/profile?u=2", loaded(open(fromChat)));
		// An mpurl on another host is not loaded; the panel falls back to the top page.
		Intent otherHost = new Intent(Phone.app(), MainPanel.class).putExtra("mpurl", "http://example.com/page");
		MainPanel panel = open(otherHost);
		assertEquals(top, loaded(panel));
		assertFalse(panel.webView.getSettings().getSavePassword());
		// a followed link loads once, in the panel; a mailto link opens mail
		assertTrue(shadowOf(panel.webView).getWebViewClient().shouldOverrideUrlLoading(panel.webView, "http://127.0.0.1:18080/news"));
		assertEquals("http://127.0.0.1:18080/news", loaded(panel));
		assertTrue(shadowOf(panel.webView).getWebViewClient().shouldOverrideUrlLoading(panel.webView, "mailto:support@example.com"));
		assertEquals(Intent.ACTION_SENDTO, Phone.nextActivity().getAction());
	}

	private static void pick(MainPanel panel, File file) {
		Intent picker = shadowOf(panel).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		shadowOf(panel).receiveResult(picker, Activity.RESULT_OK, Phone.pick(file));
	}

	/** A profile photo from the menu or the page, checked and uploaded. */
	@Test
	public void uploadsAProfilePhoto() throws Exception {
		MainPanel panel = open();
		page(panel).uploadPhoto();
		// A null pick and a text file are both refused as the wrong type; the menu's first item
		// opens the same picker as the page's uploadPhoto.
		pick(panel, null);
		assertEquals(panel.getString(R.string.am_badfiletype), Phone.toast());
		page(panel).uploadPhoto();
		pick(panel, File.createTempFile("notes", ".txt"));
		assertEquals(panel.getString(R.string.am_badfiletype), Phone.toast());
		shadowOf(panel).clickMenuItem(0);
		File file = Phone.photoFile();
		pick(panel, file);
		// The upload completes in the background, so the test waits for the server to hold the
		// photo before comparing bytes.
		Phone.until(() -> me.photo != null);
		assertTrue(Arrays.equals(Files.readAllBytes(file.toPath()), me.photo));
		Phone.until(() -> ShadowToast.showedToast(panel.getString(R.string.am_photoupcomplete)));
	}

	/** The profile fetched into the form, checked, saved; cancel hides the form. */
	@Test
	public void editsNicknameAndIntroduction() {
		MainPanel panel = open();
		View form = panel.findViewById(R.id.ll_mainpanel_nameetc);
		shadowOf(panel).clickMenuItem(1);
		Phone.until(() -> form.getVisibility() == View.VISIBLE);
		EditText nickname = panel.findViewById(R.id.mod_nickname);
		EditText intro = panel.findViewById(R.id.mod_selfintro);
		assertEquals("Me", nickname.getText().toString());
		assertEquals("Hello from me", intro.getText().toString());
		// Each entry is nickname, introduction and expected error: an empty name, a 16-character
		// name, a blank introduction and a 151-character one.
		Object[][] bad = { { "", "ok", R.string.regerr_nickname }, { "abcdefghijklmnop", "ok", R.string.regerr_nicktoolong },
				{ "Ok", " ", R.string.regerr_selfintro }, { "Ok", new String(new char[151]).replace('\0', 'x'), R.string.regerr_selftoolong } };
		for (Object[] entry : bad) {
			nickname.setText((String) entry[0]);
			intro.setText((String) entry[1]);
			panel.findViewById(R.id.btn_mainpanel_ok).performClick();
			assertEquals(panel.getString((Integer) entry[2]), Phone.toast());
		}
		// Surrounding spaces are trimmed before saving, and the form closes at once while the save
		// completes in the background.
		nickname.setText(" Kenji ");
		intro.setText("New here");
		panel.findViewById(R.id.btn_mainpanel_ok).performClick();
		assertEquals(View.GONE, form.getVisibility());
		Phone.until(() -> ShadowToast.showedToast(panel.getString(R.string.am_nickchgcomplete)));
		assertEquals("Kenji", me.nickname);
		assertEquals("New here", me.selfIntro);

		// editProfile from the page fetches the saved profile into the form again.
		page(panel).editProfile();
		Phone.until(() -> form.getVisibility() == View.VISIBLE);
		assertEquals("Kenji", nickname.getText().toString());
		panel.findViewById(R.id.btn_mainpanel_cancel).performClick();
		assertEquals(View.GONE, form.getVisibility());
	}

	/** The purchase screen's result, as it reaches the panel under request code 3. */
	private static void purchaseResult(MainPanel panel, int resultCode, int responseCode) {
		// Request code 3 is the one buyPoint starts the purchase screen with, as buysPoints
		// asserts.
		panel.onActivityResult(3, resultCode, new Intent().putExtra("RESPONSE_CODE", responseCode));
	}

	/** Buying points: the buy intent, the purchase consumed and posted, the points credited. */
	@Test
	public void buysPoints() {
		MainPanel panel = open();
		page(panel).buyPoint("point100", 100);
		Phone.until(() -> shadowOf(panel).getLastIntentSenderRequest() != null);
		assertEquals(3, shadowOf(panel).getLastIntentSenderRequest().requestCode);
		// The owned purchase is what the result then handles: on RESULT_OK with response 0 it is
		// consumed, posted and credited, and the page reload marks the end.
		String purchase = billing.addOwnedPurchase("point100", "point=100");
		int reloads = shadowOf(panel.webView).getReloadInvocations();
		purchaseResult(panel, Activity.RESULT_OK, 0);
		Phone.until(() -> shadowOf(panel.webView).getReloadInvocations() > reloads);
		assertEquals(ChatServer.FIRST_POINTS + 100, me.points);
		assertEquals(Arrays.asList(purchase), server.purchases);
		assertTrue(billing.a(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());

		// RESULT_CANCELED gives the cancelled toast, and RESULT_OK with response 6 gives the
		// billing error toast.
		purchaseResult(panel, Activity.RESULT_CANCELED, 0);
		assertEquals(panel.getString(R.string.am_billingcancelled), Phone.toast());
		purchaseResult(panel, Activity.RESULT_OK, 6);
		assertEquals(panel.getString(R.string.am_billingerror), Phone.toast());
	}

	/** A purchase the server did not take is kept, blocks a new purchase, and is posted by the next run. */
	@Test
	public void keepsAPurchaseTheServerDidNotTakeForALaterRun() throws Exception {
		MainPanel panel = open();
		billing.addOwnedPurchase("point50", "point=50");
		// While the server answers 503 the purchase is kept as one consumelog row.
		HttpServer down = Phone.answering(503, "");
		int reloads = shadowOf(panel.webView).getReloadInvocations();
		try {
			purchaseResult(panel, Activity.RESULT_OK, 0);
			Phone.until(() -> consumeLogRows(panel) == 1);
		} finally {
			down.stop(0);
		}
		server = Phone.server();
		me = Phone.registered();
		// A pending row makes buyPoint show the billing unavailable dialog without starting a
		// purchase.
		page(panel).buyPoint("point100", 100);
		Phone.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(panel.getString(R.string.am_billngserviceunavailable), Phone.messageOf(ShadowAlertDialog.getLatestAlertDialog()));
		assertNull(shadowOf(panel).getLastIntentSenderRequest());

		// Advancing the main looper by 15000 ms runs the retry, which posts the kept purchase,
		// empties the log, reloads the page and credits 50 points.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15000));
		Phone.until(() -> consumeLogRows(panel) == 0 && shadowOf(panel.webView).getReloadInvocations() > reloads);
		assertEquals(ChatServer.FIRST_POINTS + 50, me.points);
	}

	@Test
	public void consumeRetriesWithAGrowingDelayWhileBillingIsUnbound() {
		// Binding the billing service yields a null binder, so each consume attempt fails and the
		// delay grows by half: 15000 × 1.5 = 22500, then 22500 × 1.5 = 33750 after the next 15000
		// ms.
		shadowOf(Phone.app()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), null);
		MainPanel panel = Robolectric.buildActivity(MainPanel.class).setup().get();
		android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(panel);
		Phone.until(() -> prefs.getInt("execInterval", 0) == 22500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15000));
		Phone.until(() -> prefs.getInt("execInterval", 0) == 33750);
		// A delay set to 384427 is back at 15000 after the run 22500 ms later, and a further
		// 400000 ms idle leaves it at 15000.
		prefs.edit().putInt("execInterval", 384427).commit();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(22500));
		Phone.until(() -> prefs.getInt("execInterval", 0) == 15000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400000));
		assertEquals(15000, prefs.getInt("execInterval", 0));

		// Buying while billing is unbound shows the unavailable dialog.
		page(panel).buyPoint("point100", 100);
		Phone.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(panel.getString(R.string.am_billngserviceunavailable), Phone.messageOf(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void consumeReadsShortRepliesAsCodesAndLongerOnesAsAccepted() throws Exception {
		MainPanel panel = open();
		billing.addOwnedPurchase("point10", "point=10");
		// A longer JSON body counts as accepted: the purchase is consumed, the delay resets to
		// 15000 and no row is kept.
		HttpServer accepting = Phone.answering(200, "{\"status\":\"ACCEPTED\"}");
		try {
			purchaseResult(panel, Activity.RESULT_OK, 0);
			Phone.until(() -> billing.a(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
			Phone.until(() -> PreferenceManager.getDefaultSharedPreferences(panel).getInt("execInterval", 0) == 15000);
			assertEquals(0, consumeLogRows(panel));
		} finally {
			accepting.stop(0);
		}
		billing.addOwnedPurchase("point10", "point=10");
		// With no server the purchase is logged for later and the no-response toast appears.
		Phone.stopServer();
		purchaseResult(panel, Activity.RESULT_OK, 0);
		Phone.until(() -> consumeLogRows(panel) == 1);
		Phone.until(() -> ShadowToast.showedToast(panel.getString(R.string.am_servernoresponse)));
	}

	@Test
	public void billingUnavailableShowsTheBillingDialog() {
		MainPanel panel = open();
		// With billing reported unavailable, buyPoint shows the unavailable dialog.
		billing.setAvailable(false);
		page(panel).buyPoint("point100", 100);
		Phone.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(panel.getString(R.string.am_billngserviceunavailable), Phone.messageOf(ShadowAlertDialog.getLatestAlertDialog()));
	}

	/** The page opens a chat (with or without nickname), a user list, or the settings. */
	@Test
	public void pageCallsOpenChatListsAndSettings() {
		MainPanel panel = open();
		// startChat opens ChatPanel with the target id as a string, the current URL as mpurl and
		// the hash, and finishes the panel; the two-argument form also passes the nickname.
		page(panel).startChat(7);
		Intent chat = Phone.nextActivity();
		assertEquals(new ComponentName(panel, ChatPanel.class), chat.getComponent());
		assertEquals("7", chat.getStringExtra("uidtarget"));
		assertEquals(loaded(panel), chat.getStringExtra("mpurl"));
		assertEquals(Phone.hash(), chat.getStringExtra("hss"));
		assertTrue(panel.isFinishing());
		page(panel).startChat(8, "Hanako");
		assertEquals("Hanako", Phone.nextActivity().getStringExtra("nickname"));
		// userList(1) asks for the online list and userList(0) for the other; editSetup opens
		// MPapprefs for a result.
		page(panel).userList(1);
		assertTrue(Phone.nextActivity().getBooleanExtra("online", false));
		page(panel).userList(0);
		assertFalse(Phone.nextActivity().getBooleanExtra("online", true));
		page(panel).editSetup();
		assertEquals(new ComponentName(panel, MPapprefs.class), shadowOf(panel).getNextStartedActivityForResult().intent.getComponent());
	}

	/** The buttons, and Back going back in the page or asking before leaving. */
	@Test
	public void buttonsAndBack() {
		MainPanel panel = open();
		// userlist1 sends online false and userlist2 online true; refresh reloads the page exactly
		// once.
		panel.findViewById(R.id.userlist1).performClick();
		assertFalse(Phone.nextActivity().getBooleanExtra("online", true));
		panel.findViewById(R.id.userlist2).performClick();
		assertTrue(Phone.nextActivity().getBooleanExtra("online", false));
		panel.findViewById(R.id.mainpanel).performClick();
		assertEquals(new ComponentName(panel, MainPanel.class), Phone.nextActivity().getComponent());
		int reloads = shadowOf(panel.webView).getReloadInvocations();
		panel.findViewById(R.id.refresh).performClick();
		assertEquals(reloads + 1, shadowOf(panel.webView).getReloadInvocations());

		MainPanel other = open();
		WebView web = other.webView;
		// With an entry to go back to, webclose and Back go back in the page without finishing or
		// asking; once at the first entry, Back asks, the negative button stays and the positive
		// one finishes.
		shadowOf(web).pushEntryToHistory(loaded(other));
		shadowOf(web).pushEntryToHistory("http://127.0.0.1:18080/news");
		other.findViewById(R.id.webclose).performClick();
		assertFalse(other.isFinishing());
		shadowOf(web).pushEntryToHistory("http://127.0.0.1:18080/news");
		other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(other.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Phone.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(other.isFinishing());
		other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Phone.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(other.isFinishing());
		MainPanel closing = open();
		// Without history, webclose finishes the panel at once.
		closing.findViewById(R.id.webclose).performClick();
		assertTrue(closing.isFinishing());
	}
}

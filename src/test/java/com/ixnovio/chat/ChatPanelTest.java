/*
 * Robolectric tests of the chat screen against a local ChatServer, with the device registered as
 * me and Hanako as the chat partner. Each test opens a ChatPanel through an intent naming Hanako
 * and waits for its list adapter. It then drives buttons, picker results, push intents and
 * dialogs, and checks the rows, toasts, started activities and what reached the server. tearDown
 * stops the server after every test.
 */
package com.ixnovio.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import chatserver.ChatServer;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The chat screen. */
@RunWith(RobolectricTestRunner.class)
public class ChatPanelTest {

	private ChatServer server;
	private ChatServer.User me;
	private ChatServer.User hanako;

	@Before
	public void setUp() {
		Phone.ready();
		server = Phone.server();
		me = Phone.registered();
		// Hanako is the partner whose id every panel built by controller targets.
		hanako = server.register("hss-hanako", "Hanako", "1", 13, "1990-1-1", "I am Hanako");
	}

	@After
	public void tearDown() {
		Phone.stopServer();
	}

	/**
	 * putExtra returns the same intent, so both branches of the ternary pass one intent; only the
	 * presence of the mpurl extra differs, and that extra decides where Back returns.
	 */
	private ActivityController<ChatPanel> controller(String mpurl) {
		Intent intent = new Intent(Phone.app(), ChatPanel.class).putExtra("hss", Phone.hash())
				.putExtra("uidtarget", "" + hanako.id).putExtra("nickname", "Hanako (Female 36yrs)").putExtra("online", true);
		return Robolectric.buildActivity(ChatPanel.class, mpurl == null ? intent : intent.putExtra("mpurl", mpurl));
	}

	/**
	 * open waits until the adapter exists, since the tests read rows from it right away.
	 */
	private ChatPanel open() {
		ChatPanel panel = controller(null).setup().get();
		Phone.until(() -> panel.adapter != null);
		return panel;
	}

	/**
	 * A null convertView makes the adapter build a new row, so each call reflects the item's
	 * current state, such as a read mark set by a later push.
	 */
	private static View row(ChatPanel panel, int position) {
		return panel.adapter.getView(position, null, panel.listView);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Items of the chat adapter are UserRecord objects, and their ids give the display order.
	 */
	private static List<String> ids(ChatPanel panel) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < panel.adapter.getCount(); i++) {
			ids.add(((UserRecord) panel.adapter.getItem(i)).id);
		}
		return ids;
	}

	private static void send(ChatPanel panel, String text) {
		panel.messageInput.setText(text);
		panel.findViewById(R.id.btn_contrib).performClick();
	}

	/**
	 * Starts GCMIntentService with a receive intent carrying the action, the sender's id and a
	 * JSON array of message ids such as ["3"]; a null msgids puts a null extra.
	 */
	private static void push(String action, ChatServer.User from, String msgids) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("action", action)
				.putExtra("userid", "" + from.id).putExtra("msgid", msgids);
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}

	/** Both sides, times, read marks, photo messages and the partner's icon. */
	@Test
	public void showsTheConversation() {
		hanako.photo = Phone.png();
		ChatServer.Message hi = server.post(hanako, me.id, "hi", null);
		// Of my two text messages only the first is marked read, so row 1 shows m_read and row 2
		// an empty label.
		server.post(me, hanako.id, "hello", null).read = true;
		server.post(me, hanako.id, "still there?", null);
		ChatServer.Message picture = server.post(hanako, me.id, null, Phone.png());
		// An empty byte array as the photo ends in row 4 showing the placeholder bitmap.
		server.post(me, hanako.id, null, new byte[0]);
		ChatPanel panel = open();
		assertEquals(5, panel.adapter.getCount());
		View first = row(panel, 0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.CPtgtline).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.CPmyline).getVisibility());
		assertEquals("hi", text(first, R.id.CPtv_tgtmsg));
		// substring(11, 16) takes the hour and minute from a time of the form yyyy-MM-dd HH:mm:ss,
		// for example 09:05.
		assertEquals(hi.time.substring(11, 16), text(first, R.id.CPtv_tgttime));
		View mine = row(panel, 1);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.CPmyline).getVisibility());
		assertEquals("hello", text(mine, R.id.CPtv_mymsg));
		assertEquals(panel.getString(R.string.m_read), text(mine, R.id.CPtv_myread));
		assertEquals("", text(row(panel, 2), R.id.CPtv_myread));

		// Photos are fetched from the server's /photo/ path under the sender's directory: message
		// pictures as chatimg/<mid>.jpg, cached in BitmapCache, and the partner icon as s.jpg,
		// cached in DrawableCache.
		String base = panel.getString(R.string.url_server) + "/photo/";
		View photoRow = row(panel, 3);
		ImageView photo = photoRow.findViewById(R.id.photo_tgtmsg);
		// A photo message hides its text view and shows the image only after the bitmap is cached.
		assertEquals(View.GONE, photoRow.findViewById(R.id.CPtv_tgtmsg).getVisibility());
		Phone.until(() -> BitmapCache.getCachedBitmap(base + hanako.dir() + "/chatimg/" + picture.mid + ".jpg") != null
				&& photo.getVisibility() == View.VISIBLE);
		assertNotNull(photo.getDrawable());
		Phone.until(() -> DrawableCache.getDrawable(base + hanako.dir() + "/s.jpg") != null);

		ImageView missing = row(panel, 4).findViewById(R.id.photo_mymsg);
		Phone.until(() -> missing.getVisibility() == View.VISIBLE);
		assertEquals(BitmapCache.getPlaceholderBitmap(panel), ((BitmapDrawable) missing.getDrawable()).getBitmap());
	}

	/** The checks, the confirm dialog or none, the sent message listed, and NOPOINT. */
	@Test
	public void sendsATextMessage() {
		ChatPanel panel = open();
		// An empty message and one of 151 characters are refused with toasts before any dialog, so
		// the limit is at most 150.
		send(panel, "");
		assertEquals(panel.getString(R.string.am_noinputmsg), Phone.toast());
		send(panel, new String(new char[151]).replace('\0', 'x'));
		assertEquals(panel.getString(R.string.am_msgtoolong), Phone.toast());
		send(panel, "Hello & welcome");
		// The confirm dialog names the partner as Hanako rather than by the nickname extra that
		// controller passes.
		assertEquals("Hanako: " + panel.getString(R.string.m_sendalert), Phone.messageOf(ShadowAlertDialog.getLatestAlertDialog()));
		Phone.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		Phone.until(() -> panel.adapter.getCount() == 1);
		assertEquals("", panel.messageInput.getText().toString());
		assertEquals("Hello & welcome", server.messages.get(0).text);
		assertEquals("Hello & welcome", text(row(panel, 0), R.id.CPtv_mymsg));

		// With the send alert preference off no dialog appears, and one remaining point pays for
		// exactly one more message; the next send finishes the panel, opens MainPanel on the
		// buy-point URI and leaves the server at two messages.
		PreferenceManager.getDefaultSharedPreferences(panel).edit().putBoolean(panel.getString(R.string.apprefs_sendalert_key), false).commit();
		me.points = 1;
		send(panel, "second");
		Phone.until(() -> panel.adapter.getCount() == 2);
		send(panel, "no points left");
		Phone.until(panel::isFinishing);
		Intent buy = Phone.nextActivity();
		assertEquals(new ComponentName(panel, MainPanel.class), buy.getComponent());
		assertEquals(panel.getString(R.string.uri_buypoint), buy.getStringExtra("URI"));
		assertTrue(ShadowToast.showedToast(panel.getString(R.string.am_nopoint)));
		assertEquals(2, server.messages.size());
	}

	/** A picked photo, checked, shown turned by its EXIF orientation, confirmed and uploaded. */
	@Test
	public void sendsAPhoto() throws Exception {
		ChatPanel panel = open();
		panel.findViewById(R.id.btn_photomsg).performClick();
		// The photo button starts ACTION_PICK for a result, and the picked file comes back through
		// receiveResult.
		Intent picker = shadowOf(panel).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		File file = Phone.photoFile();
		shadowOf(panel).receiveResult(picker, Activity.RESULT_OK, Phone.pick(file));
		assertEquals(View.VISIBLE, panel.findViewById(R.id.CPphotopain).getVisibility());
		Bitmap preview = ((BitmapDrawable) ((ImageView) panel.findViewById(R.id.CPphotomessage)).getDrawable()).getBitmap();
		assertTrue(preview.getHeight() > preview.getWidth());
		panel.findViewById(R.id.btn_photocontrib).performClick();
		// Confirming returns to the chat pane at once; the upload finishes later, so the row count
		// is awaited before the stored bytes are compared with the file's.
		Phone.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, panel.findViewById(R.id.CPchatpain).getVisibility());
		Phone.until(() -> panel.adapter.getCount() == 1);
		assertTrue(Arrays.equals(java.nio.file.Files.readAllBytes(file.toPath()), server.messages.get(0).photo));
		assertEquals(hanako.id, server.messages.get(0).to);

		// With the alert off the same upload goes ahead without a dialog.
		PreferenceManager.getDefaultSharedPreferences(panel).edit().putBoolean(panel.getString(R.string.apprefs_sendalert_key), false).commit();
		panel.findViewById(R.id.btn_photomsg).performClick();
		shadowOf(panel).receiveResult(shadowOf(panel).getNextStartedActivityForResult().intent, Activity.RESULT_OK, Phone.pick(file));
		panel.findViewById(R.id.btn_photocontrib).performClick();
		assertEquals(View.VISIBLE, panel.findViewById(R.id.CPchatpain).getVisibility());
		Phone.until(() -> server.messages.size() == 2);
	}

	@Test
	public void refusesOtherFileTypesAndLargeFiles() throws Exception {
		ChatPanel panel = open();
		File text = File.createTempFile("notes", ".txt");
		panel.findViewById(R.id.btn_photomsg).performClick();
		shadowOf(panel).receiveResult(shadowOf(panel).getNextStartedActivityForResult().intent, Activity.RESULT_OK, Phone.pick(text));
		assertEquals(panel.getString(R.string.am_badfiletype), Phone.toast());
		File large = File.createTempFile("large", ".jpg");
		try (RandomAccessFile f = new RandomAccessFile(large, "rw")) {
			// 1024 * 1000 * 10 + 1 = 10,240,001 bytes, one byte over 10,240,000.
			f.setLength(1024 * 1000 * 10 + 1);
		}
		panel.findViewById(R.id.btn_photomsg).performClick();
		shadowOf(panel).receiveResult(shadowOf(panel).getNextStartedActivityForResult().intent, Activity.RESULT_OK, Phone.pick(large));
		assertEquals(panel.getString(R.string.am_oversizefile), Phone.toast());
		panel.findViewById(R.id.btn_photomsg).performClick();
		// A result with no file is treated as a wrong type, and the photo pane is still hidden at
		// the end.
		shadowOf(panel).receiveResult(shadowOf(panel).getNextStartedActivityForResult().intent, Activity.RESULT_OK, Phone.pick(null));
		assertEquals(panel.getString(R.string.am_badfiletype), Phone.toast());
		assertEquals(View.GONE, panel.findViewById(R.id.CPphotopain).getVisibility());
	}

	/** A write push fetches the newer messages, into an empty chat too; a read push marks mine read. */
	@Test
	public void pushesUpdateTheOpenChat() {
		ChatPanel panel = open();
		// A write push into an empty chat fetches the pushed message as the first row.
		push("write", hanako, "[\"" + server.post(hanako, me.id, "first", null).mid + "\"]");
		Phone.until(() -> panel.adapter.getCount() == 1);
		// This message is on the server but not pushed yet, so sending mine next lists only mine
		// as row 2.
		ChatServer.Message theirs = server.post(hanako, me.id, "written meanwhile", null);
		PreferenceManager.getDefaultSharedPreferences(panel).edit().putBoolean(panel.getString(R.string.apprefs_sendalert_key), false).commit();
		send(panel, "mine, sent after it");
		Phone.until(() -> panel.adapter.getCount() == 2);
		// Its push fetches it in between: the ids read 1, 2, 3, so a newer fetch is placed by id
		// rather than appended, and my message stays unread.
		push("write", hanako, "[\"" + theirs.mid + "\"]");
		Phone.until(() -> panel.adapter.getCount() == 3);
		assertEquals(Arrays.asList("1", "2", "3"), ids(panel));
		assertEquals("written meanwhile", ((UserRecord) panel.adapter.getItem(1)).text);
		assertEquals("", text(row(panel, 2), R.id.CPtv_myread));
		// A read push needs no message ids; the mark on my row appears once the panel updates.
		push("read", hanako, null);
		Phone.until(() -> text(row(panel, 2), R.id.CPtv_myread).equals(panel.getString(R.string.m_read)));
	}

	/** The draft per partner, refresh, the list and home buttons, and Back. */
	@Test
	public void keepsTheDraftAndGoesBackWhereItCameFrom() {
		ActivityController<ChatPanel> first = controller(null).setup();
		((EditText) first.get().findViewById(R.id.CPchatmessage)).setText("a draft");
		// Taking the first panel through pause, stop and destroy saves its draft, which the next
		// panel for the same partner shows.
		first.pause().stop().destroy();
		ChatPanel panel = open();
		assertEquals("a draft", panel.messageInput.getText().toString());
		server.post(hanako, me.id, "new", null);
		ChatListAdapter before = panel.adapter;
		panel.findViewById(R.id.refresh).performClick();
		// Refresh replaces the adapter, so the test waits for a different instance and then sees
		// just the new message.
		Phone.until(() -> panel.adapter != before);
		assertEquals(1, panel.adapter.getCount());

		int[][] buttons = { { R.id.userlist1, 0 }, { R.id.userlist2, 1 } };
		for (int[] button : buttons) {
			panel.findViewById(button[0]).performClick();
			// The default passed to getBooleanExtra is the opposite of the expected value, so a
			// missing extra fails the check: userlist1 must send online false and userlist2 online
			// true.
			assertEquals(button[1] == 1, Phone.nextActivity().getBooleanExtra("online", button[1] != 1));
		}
		panel.findViewById(R.id.mainpanel).performClick();
		assertEquals(new ComponentName(panel, MainPanel.class), Phone.nextActivity().getComponent());
		// Without mpurl, Back opens UserList and passes on the online flag from the panel's
		// intent.
		panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent back = Phone.nextActivity();
		assertEquals(new ComponentName(panel, UserList.class), back.getComponent());
		assertTrue(back.getBooleanExtra("online", false));

		// With mpurl, Back returns to MainPanel with that URL instead and finishes the chat.
		ChatPanel fromPage = controller("http://127.0.0.1:18080/top?hss=x").setup().get();
		fromPage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		back = Phone.nextActivity();
		assertEquals(new ComponentName(panel, MainPanel.class), back.getComponent());
		assertEquals("http://127.0.0.1:18080/top?hss=x", back.getStringExtra("mpurl"));
		assertTrue(fromPage.isFinishing());
	}

	@Test
	public void movedSiteOffersTheNewUrlOrClosesTheChat() {
		// The site-moved reply shows a dialog: accepting opens the new URL and finishes, and
		// declining finishes the chat too.
		server.moveSite("We have moved", "http://127.0.0.1:18080/new");
		ChatPanel panel = controller(null).setup().get();
		Phone.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		Phone.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("http://127.0.0.1:18080/new", Phone.nextActivity().getDataString());
		assertTrue(panel.isFinishing());
		ChatPanel declined = controller(null).setup().get();
		Phone.until(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
		Phone.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(declined.isFinishing());
	}

	@Test
	public void rowsPickTheirSideReadLabelAndTime() {
		// With "7" given to the adapter, the record whose third field is "7" shows the partner's
		// line and those with "8" show mine.
		List<UserRecord> records = Arrays.asList(new UserRecord("1", "2026-12-16 09:05:59", "7", "8", "0", "0", "from them"),
				new UserRecord("2", "2026-12-16 23:45:00", "8", "7", "3", "0", "from me"),
				new UserRecord("3", "yesterday", "8", "7", "1", "0", "undated"));
		ChatListAdapter adapter = new ChatListAdapter(Phone.app(), records, "7", null, null, null);
		View theirs = adapter.getView(0, null, null);
		assertEquals(View.VISIBLE, theirs.findViewById(R.id.CPtgtline).getVisibility());
		assertEquals("09:05", text(theirs, R.id.CPtv_tgttime));
		View mine = adapter.getView(1, null, null);
		assertEquals(View.GONE, mine.findViewById(R.id.CPtgtline).getVisibility());
		// A fifth field of 3 makes the read label m_read followed by (3).
		assertEquals(Phone.app().getString(R.string.m_read) + "(3)", text(mine, R.id.CPtv_myread));
		assertEquals("23:45", text(mine, R.id.CPtv_mytime));
		// A time such as yesterday, not in date-time form, gives an empty time rather than an
		// error.
		assertEquals("", text(adapter.getView(2, null, null), R.id.CPtv_mytime));
	}
}

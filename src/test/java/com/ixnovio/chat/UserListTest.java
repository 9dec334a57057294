package com.ixnovio.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import chatserver.ChatServer;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The user lists. */
@RunWith(RobolectricTestRunner.class)
public class UserListTest {

	private ChatServer server;
	private ChatServer.User me;

	@Before
	public void setUp() {
		Phone.ready();
		server = Phone.server();
		me = Phone.registered();
	}

	@After
	public void tearDown() {
		Phone.stopServer();
	}

	private ChatServer.User other(String name, String sex, int pref, int age) {
		return server.register("hss-" + name, name, sex, pref, (Calendar.getInstance().get(Calendar.YEAR) - age) + "-1-1", "I am " + name);
	}

	private static ActivityController<UserList> controller(boolean online) {
		return Robolectric.buildActivity(UserList.class, new Intent(Phone.app(), UserList.class).putExtra("online", online));
	}

	private static UserList open(boolean online) {
		UserList list = controller(online).setup().get();
		Phone.until(() -> list.getListAdapter() != null && !list.progressDialog.isShowing());
		return list;
	}

	/** Clicks a view and waits for the list that it loads. */
	private static void clickAndReload(UserList list, int id) {
		ListAdapter before = list.getListAdapter();
		list.findViewById(id).performClick();
		Phone.until(() -> list.getListAdapter() != before && !list.progressDialog.isShowing());
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static View row(UserList list, int position) {
		return list.getListAdapter().getView(position, null, list.getListView());
	}

	private static View tap(UserList list, int position) {
		View row = row(list, position);
		list.getListView().performItemClick(row, position, position);
		return row;
	}

	/** A page at a time, forward and back offered where the reply says so. */
	@Test
	public void browsesAPageAtATime() {
		ChatServer.User newest = null;
		for (int i = 0; i < 12; i++) {
			newest = other("user" + i, "1", 13, 20 + i);
		}
		newest.photo = Phone.png();
		UserList list = open(false);
		assertEquals(10, list.getListAdapter().getCount());
		assertEquals("1-10 shown", Phone.toast());
		assertEquals(View.INVISIBLE, list.backButton.getVisibility());
		assertEquals(View.VISIBLE, list.forwardButton.getVisibility());
		clickAndReload(list, R.id.btn_pg_forward);
		assertEquals(2, list.getListAdapter().getCount());
		assertEquals("11-12 shown", Phone.toast());
		assertEquals(View.VISIBLE, list.backButton.getVisibility());
		assertEquals(View.INVISIBLE, list.forwardButton.getVisibility());
		clickAndReload(list, R.id.btn_pg_back);
		assertEquals(10, list.getListAdapter().getCount());
		assertEquals("user11", ((UserItem) list.getListAdapter().getItem(0)).nickName);

		// a row whose photo is still loading, reused for a user without one, keeps the placeholder
		View recycled = row(list, 0);
		list.getListAdapter().getView(1, recycled, list.getListView());
		ImageView later = row(list, 0).findViewById(R.id.UserListIV01);
		Phone.until(() -> later.getVisibility() == View.VISIBLE);
		Bitmap shown = ((BitmapDrawable) ((ImageView) recycled.findViewById(R.id.UserListIV01)).getDrawable()).getBitmap();
		assertTrue(shown.sameAs(BitmapFactory.decodeResource(list.getResources(), R.drawable.noimage)));
	}

	/** The criteria panel, applied, cancelled, and kept across screens; male and female exclude each other. */
	@Test
	public void searchAppliesFiltersAndKeepsThem() {
		ChatServer.User hanako = other("Hanako", "1", 13, 25);
		hanako.photo = new byte[] { 1 };
		other("Taro", "0", 13, 25);
		other("Yoko", "1", 27, 60);
		other("Aiko", "1", 13, 26);
		ActivityController<UserList> controller = controller(false).setup();
		UserList list = controller.get();
		Phone.until(() -> list.getListAdapter() != null && !list.progressDialog.isShowing());
		assertEquals(4, list.getListAdapter().getCount());
		list.findViewById(R.id.btn_criteria).performClick();
		assertEquals(View.VISIBLE, list.findViewById(R.id.ll_userlist_dialog).getVisibility());
		assertEquals(81, ((Spinner) list.findViewById(R.id.uldlg_ageto)).getSelectedItemPosition());
		CheckBox male = list.findViewById(R.id.uldlg_male);
		CheckBox female = list.findViewById(R.id.uldlg_female);
		male.performClick();
		female.performClick();
		assertFalse(male.isChecked());
		male.performClick();
		assertFalse(female.isChecked());
		female.performClick();
		((Spinner) list.findViewById(R.id.uldlg_pref)).setSelection(13);
		((Spinner) list.findViewById(R.id.uldlg_agefrom)).setSelection(20 - 18);
		((Spinner) list.findViewById(R.id.uldlg_ageto)).setSelection(30 - 18);
		((CheckBox) list.findViewById(R.id.uldlg_photo)).setChecked(true);
		clickAndReload(list, R.id.uldlg_do);
		assertEquals(View.GONE, list.findViewById(R.id.ll_userlist_dialog).getVisibility());
		assertEquals(1, list.getListAdapter().getCount());
		assertEquals("Hanako", ((UserItem) list.getListAdapter().getItem(0)).nickName);

		list.findViewById(R.id.btn_criteria).performClick();
		((CheckBox) list.findViewById(R.id.uldlg_photo)).setChecked(false);
		clickAndReload(list, R.id.uldlg_cancel);
		assertEquals(1, list.getListAdapter().getCount());

		controller.pause().stop().destroy();
		UserList again = open(false);
		assertEquals(1, again.getListAdapter().getCount());
		again.findViewById(R.id.btn_criteria).performClick();
		assertTrue(((CheckBox) again.findViewById(R.id.uldlg_female)).isChecked());
		assertEquals(13, ((Spinner) again.findViewById(R.id.uldlg_pref)).getSelectedItemPosition());
		assertEquals(2, ((Spinner) again.findViewById(R.id.uldlg_agefrom)).getSelectedItemPosition());
		assertTrue(((CheckBox) again.findViewById(R.id.uldlg_photo)).isChecked());
	}

	/** Users one has talked with, newest first, with unread counts; no criteria panel. */
	@Test
	public void onlineListShowsPartnersWithUnreadCounts() {
		ChatServer.User hanako = other("Hanako", "1", 13, 25);
		ChatServer.User taro = other("Taro", "0", 13, 30);
		other("Yoko", "1", 13, 35);
		server.post(hanako, me.id, "hi", null);
		server.post(hanako, me.id, "are you there?", null);
		server.post(me, taro.id, "hello", null);
		UserList list = open(true);
		assertEquals(2, list.getListAdapter().getCount());
		assertEquals("Taro (Male 30yrs)", text(row(list, 0), R.id.UserListNickName));
		assertEquals("", text(row(list, 0), R.id.UserListXRead));
		assertEquals("Hanako (Female 25yrs)", text(row(list, 1), R.id.UserListNickName));
		assertEquals("Unread 2 msgs", text(row(list, 1), R.id.UserListXRead));
		assertEquals(View.GONE, list.findViewById(R.id.ll_criteria).getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.btn_userlist_removehistory).getVisibility());
	}

	/** The detail pane of the tapped user; a footprint on the all list; cancel and Back return. */
	@Test
	public void tappedUserShowsDetailsAndLeavesAFootprint() {
		ChatServer.User hanako = other("さくら", "1", 27, 25);
		hanako.selfIntro = "京都でお茶を楽しんでいます";
		hanako.photo = Phone.png();
		UserList list = open(false);
		View row = row(list, 0);
		Phone.until(() -> row.findViewById(R.id.UserListIV01).getVisibility() == View.VISIBLE
				&& DrawableCache.getDrawable(Phone.app().getString(R.string.url_server) + "/photo/" + hanako.dir() + "/s.jpg") != null);
		list.getListView().performItemClick(row, 0, 0);
		assertEquals(View.VISIBLE, list.findViewById(R.id.ll_userlist_selectuser).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.ll_userlist_main).getVisibility());
		assertEquals("" + hanako.id, list.userIdView.getText().toString());
		assertEquals("さくら (Female 25yrs)", list.nicknameView.getText().toString());
		assertEquals("Osaka", list.prefView.getText().toString());
		assertEquals("京都でお茶を楽しんでいます", list.selfIntroView.getText().toString());
		assertNotNull(list.thumbnailView.getDrawable());
		assertEquals(View.GONE, list.blockButton.getVisibility());
		Phone.until(() -> server.footprints.size() == 1);
		assertEquals(hanako.id, server.footprints.get(0)[1]);

		list.findViewById(R.id.btn_userlist_cancel).performClick();
		assertEquals(View.VISIBLE, list.findViewById(R.id.ll_userlist_main).getVisibility());
		tap(list, 0);
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, list.findViewById(R.id.ll_userlist_selectuser).getVisibility());
		assertFalse(list.isFinishing());
	}

	/** Report, then report again. */
	@Test
	public void reportsTheShownUser() {
		ChatServer.User hanako = other("Hanako", "1", 13, 25);
		UserList list = open(false);
		tap(list, 0);
		list.findViewById(R.id.btn_userlist_report).performClick();
		Phone.until(() -> ShadowToast.showedToast(list.getString(R.string.am_reportcomplete)));
		assertTrue(me.reported.contains(hanako.id));
		tap(list, 0);
		list.findViewById(R.id.btn_userlist_report).performClick();
		Phone.until(() -> ShadowToast.showedToast(list.getString(R.string.am_alreadyreported)));
	}

	/** Block and unblock; the button follows, and "hide blocked" leaves the user out. */
	@Test
	public void blocksAndUnblocksTheShownUser() {
		ChatServer.User hanako = other("Hanako", "1", 13, 25);
		server.post(hanako, me.id, "hi", null);
		UserList list = open(true);
		tap(list, 0);
		assertEquals(R.drawable.block_stateful, shadowOf(list.blockButton.getBackground()).getCreatedFromResId());
		clickAndReload(list, R.id.btn_userlist_block);
		assertTrue(me.blocked.contains(hanako.id));
		assertEquals("", text(row(list, 0), R.id.UserListXRead));
		tap(list, 0);
		assertEquals(R.drawable.unblock_stateful, shadowOf(list.blockButton.getBackground()).getCreatedFromResId());

		UserList all = open(false);
		all.hideBlockedFilter = true;
		clickAndReload(all, R.id.refresh);
		assertEquals(0, all.getListAdapter().getCount());

		clickAndReload(list, R.id.btn_userlist_block);
		assertFalse(me.blocked.contains(hanako.id));
	}

	/** Deleting the history takes the user off the online list, and the deleted messages out of the chat and unread count. */
	@Test
	public void deletesTheHistoryWithTheShownUser() {
		ChatServer.User hanako = other("Hanako", "1", 13, 25);
		server.post(hanako, me.id, "hi", null);
		UserList list = open(true);
		tap(list, 0);
		clickAndReload(list, R.id.btn_userlist_removehistory);
		assertEquals(0, list.getListAdapter().getCount());
		server.post(hanako, me.id, "hello again", null);
		clickAndReload(list, R.id.refresh);
		assertEquals("Unread 1 msgs", text(row(list, 0), R.id.UserListXRead));
		tap(list, 0);
		list.findViewById(R.id.btn_userlist_gochat).performClick();
		ChatPanel chat = Robolectric.buildActivity(ChatPanel.class, Phone.nextActivity()).setup().get();
		Phone.until(() -> chat.adapter != null);
		assertEquals(1, chat.adapter.getCount());
		assertEquals("hello again", ((UserRecord) chat.adapter.getItem(0)).text);
	}

	/** The chat buttons open ChatPanel for the shown user, and the list closes. */
	@Test
	public void opensAChatWithTheShownUser() {
		ChatServer.User hanako = other("Hanako", "1", 13, 25);
		UserList list = open(false);
		tap(list, 0);
		list.findViewById(R.id.btn_userlist_gochat_send).performClick();
		Intent chat = Phone.nextActivity();
		assertEquals(new ComponentName(list, ChatPanel.class), chat.getComponent());
		assertEquals("" + hanako.id, chat.getStringExtra("uidtarget"));
		assertEquals("Hanako (Female 25yrs)", chat.getStringExtra("nickname"));
		assertEquals(Phone.hash(), chat.getStringExtra("hss"));
		assertFalse(chat.getBooleanExtra("online", true));
		assertTrue(list.isFinishing());

		server.post(hanako, me.id, "hi", null);
		UserList online = open(true);
		tap(online, 0);
		online.findViewById(R.id.btn_userlist_gochat).performClick();
		assertTrue(Phone.nextActivity().getBooleanExtra("online", false));
	}

	/** Switching lists, the main panel, refresh, and Back asking before leaving. */
	@Test
	public void switchesListsOpensMainPanelAndAsksBeforeLeaving() {
		UserList all = open(false);
		assertEquals(all.getString(R.string.m_userlist_zero), Phone.toast());
		all.findViewById(R.id.userlist2).performClick();
		assertTrue(Phone.nextActivity().getBooleanExtra("online", false));
		UserList online = open(true);
		online.findViewById(R.id.userlist1).performClick();
		assertFalse(Phone.nextActivity().getBooleanExtra("online", true));
		assertTrue(online.isFinishing());

		UserList list = open(false);
		other("Hanako", "1", 13, 25);
		clickAndReload(list, R.id.refresh);
		assertEquals(1, list.getListAdapter().getCount());
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Phone.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(list.isFinishing());
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Phone.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(list.isFinishing());
		list.findViewById(R.id.mainpanel).performClick();
		assertEquals(new ComponentName(list, MainPanel.class), Phone.nextActivity().getComponent());
	}

	@Test
	public void noAnswerShowsAnEmptyListAndAMovedSiteItsDialog() {
		Phone.stopServer();
		UserList list = open(false);
		assertEquals(0, list.getListAdapter().getCount());
		assertEquals(list.getString(R.string.m_userlist_zero), Phone.toast());
		assertEquals(View.INVISIBLE, list.forwardButton.getVisibility());

		server = Phone.server();
		Phone.registered();
		server.moveSite("We have moved", "http://127.0.0.1:18080/new");
		UserList moved = controller(false).setup().get();
		Phone.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("We have moved", Phone.messageOf(ShadowAlertDialog.getLatestAlertDialog()));
		Phone.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("http://127.0.0.1:18080/new", Phone.nextActivity().getDataString());
		assertTrue(moved.isFinishing());
		UserList declined = controller(true).setup().get();
		Phone.until(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
		Phone.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(declined.isFinishing());
	}
}

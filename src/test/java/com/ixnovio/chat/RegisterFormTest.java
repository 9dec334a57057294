/*
 * Exercises the registration form in GCMRegist on a readied phone whose conversion page counts as
 * already shown, against an emptied server, after waiting for the form to become visible. One test
 * fills every field, submits, and checks the user the server stored, the main panel opened, and
 * that a second start goes to the user list. The other submits repeatedly, fixing one field at a
 * time, so each validation message appears in field order and nothing reaches the server.
 */
package com.ixnovio.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ComponentName;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import chatserver.ChatServer;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The registration form, checked field by field, posted, and the main panel opened. */
@RunWith(RobolectricTestRunner.class)
public class RegisterFormTest {

	private ChatServer server;
	private GCMRegist regist;

	@Before
	public void setUp() {
		Phone.ready();
		Phone.notFirstStart();
		server = Phone.server();
		regist = Robolectric.buildActivity(GCMRegist.class).setup().get();
		// The form is not assumed visible right after setup, so the test polls until it is.
		Phone.until(() -> regist.findViewById(R.id.reg_form).getVisibility() == View.VISIBLE);
	}

	@After
	public void tearDown() {
		Phone.stopServer();
	}

	private void type(int id, String text) {
		((EditText) regist.findViewById(id)).setText(text);
	}

	private void birthday(int yearsAgo) {
		((DatePicker) regist.findViewById(R.id.reg_birthday)).updateDate(Calendar.getInstance().get(Calendar.YEAR) - yearsAgo, 4, 15);
	}

	private void submitExpecting(int message) {
		regist.findViewById(R.id.reg_doregist).performClick();
		// The toast is read right after the click with no looper run, so each validation error
		// must toast at once.
		assertEquals(regist.getString(message), Phone.toast());
	}

	@Test
	public void goodFormRegistersAndOpensMainPanelAndNextStartSaysSuccess() {
		// The leading and trailing spaces are trimmed: the server stores "Hanako".
		type(R.id.reg_nickname, "  Hanako ");
		((RadioGroup) regist.findViewById(R.id.reg_sex)).check(R.id.radio2);
		((Spinner) regist.findViewById(R.id.reg_regn)).setSelection(13);
		birthday(30);
		type(R.id.reg_selfintro, "Nice to meet you");
		type(R.id.reg_invitercode, "abc123");
		regist.findViewById(R.id.reg_doregist).performClick();
		Phone.until(regist::isFinishing);
		assertEquals(new ComponentName(regist, MainPanel.class), Phone.nextActivity().getComponent());
		assertEquals(regist.getString(R.string.am_registcomplete), Phone.toast());
		ChatServer.User me = server.user(Phone.hash());
		assertEquals("Hanako", me.nickname);
		assertEquals("1", me.sex);
		// The spinner position, 13, is stored as the region value.
		assertEquals(13, me.pref);
		assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 30) + "-5-15", me.birthday);
		assertEquals("abc123", me.inviterCode);
		// The registration date the server records has 12 characters.
		assertEquals(12, me.regDate.length());

		// A start after registering skips the form and opens the user list.
		GCMRegist again = Robolectric.buildActivity(GCMRegist.class).setup().get();
		Phone.until(again::isFinishing);
		assertEquals(new ComponentName(again, UserList.class), Phone.nextActivity().getComponent());
	}

	@Test
	public void eachBadFieldStopsWithItsOwnMessage() {
		// With nothing filled in, the nickname error comes first.
		submitExpecting(R.string.regerr_nickname);
		// 16 characters is rejected as too long.
		type(R.id.reg_nickname, "abcdefghijklmnop");
		submitExpecting(R.string.regerr_nicktoolong);
		type(R.id.reg_nickname, "Taro");
		submitExpecting(R.string.regerr_sex);
		((RadioGroup) regist.findViewById(R.id.reg_sex)).check(R.id.radio1);
		// The spinner's starting selection counts as no region; position 1 passes.
		submitExpecting(R.string.regerr_regn);
		((Spinner) regist.findViewById(R.id.reg_regn)).setSelection(1);
		birthday(10);
		// A birthday 10 years ago is under 18.
		submitExpecting(R.string.regerr_less18);
		birthday(120);
		submitExpecting(R.string.regerr_badbirthday);
		Calendar hundred = Calendar.getInstance();
		hundred.add(Calendar.YEAR, -100);
		DatePicker picker = regist.findViewById(R.id.reg_birthday);
		// A birthday exactly 100 years before today is still rejected; one day later passes, and
		// the next error is the empty self-introduction.
		picker.updateDate(hundred.get(Calendar.YEAR), hundred.get(Calendar.MONTH), hundred.get(Calendar.DAY_OF_MONTH));
		submitExpecting(R.string.regerr_badbirthday);
		hundred.add(Calendar.DAY_OF_MONTH, 1);
		picker.updateDate(hundred.get(Calendar.YEAR), hundred.get(Calendar.MONTH), hundred.get(Calendar.DAY_OF_MONTH));
		submitExpecting(R.string.regerr_selfintro);
		// 151 characters is too long.
		type(R.id.reg_selfintro, new String(new char[151]).replace('\0', 'x'));
		submitExpecting(R.string.regerr_selftoolong);
		type(R.id.reg_selfintro, "Hi");
		type(R.id.reg_invitercode, "abcdefghijk");
		submitExpecting(R.string.regerr_ictoolong);
		// Three uppercase letters are rejected as not alphanumeric, while "abc123" passes in the
		// other test.
		type(R.id.reg_invitercode, "ABC");
		submitExpecting(R.string.regerr_icnoalnum);
		// No rejected submit created a user on the server.
		assertNull(server.user(Phone.hash()));
	}
}

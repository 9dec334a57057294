/*
 * Robolectric tests of the launcher screen against a local ChatServer or a fake HTTP server
 * answering fixed replies. Each test sets up the device state (SIM, installed GCM package and
 * service, stored referrer, first start or not), starts GCMRegist and checks which dialog, toast,
 * form or next activity follows and whether the screen finishes. startToDialog marks the start as
 * not the first and waits for the dialog that follows the server check.
 */
package com.ixnovio.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;

import chatserver.ChatServer;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launcher: SIM and GCM checks, referrer, conversion page, the start check, the buttons, Back. */
@RunWith(RobolectricTestRunner.class)
public class GCMRegistTest {

	private ChatServer server;

	@Before
	public void setUp() {
		Phone.ready();
		server = Phone.server();
	}

	@After
	public void tearDown() {
		Phone.stopServer();
	}

	/**
	 * setup takes the activity through create, start and resume, where the checks begin.
	 */
	private static GCMRegist start() {
		return Robolectric.buildActivity(GCMRegist.class).setup().get();
	}

	/** Starts, waits for the start check's dialog, and gives the screen. */
	private static GCMRegist startToDialog() {
		// Marking the start as not the first skips the conversion page, so the server check runs
		// and its dialog can be awaited.
		Phone.notFirstStart();
		GCMRegist regist = start();
		Phone.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return regist;
	}

	/** A registered device is checked with the server, registers with GCM and opens the user list. */
	@Test
	public void registeredDeviceOpensUserList() {
		// A registered device leads to UserList and a REGISTRATION service intent, and the
		// launcher finishes.
		Phone.registered();
		Phone.notFirstStart();
		GCMRegist regist = start();
		Phone.until(() -> shadowOf(Phone.app()).peekNextStartedActivity() != null);
		assertEquals(new ComponentName(Phone.app(), UserList.class), Phone.nextActivity().getComponent());
		assertTrue(regist.isFinishing());
		Intent registration = shadowOf(Phone.app()).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTRATION", registration.getAction());
	}

	/** An unknown device gets the registration form. */
	@Test
	public void unknownDeviceGetsTheForm() {
		Phone.notFirstStart();
		GCMRegist regist = start();
		// An unknown device shows both parts of the form and starts no activity.
		Phone.until(() -> regist.findViewById(R.id.reg_form).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, regist.findViewById(R.id.reg_form_2).getVisibility());
		assertNull(shadowOf(Phone.app()).peekNextStartedActivity());
	}

	@Test
	public void disapprovedDeviceIsToldAndClosed() {
		server.disapprove(Phone.hash());
		GCMRegist regist = startToDialog();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Accepting the disapproval message finishes the launcher.
		assertEquals(regist.getString(R.string.am_applicationdisapproved), Phone.messageOf(dialog));
		Phone.press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(regist.isFinishing());
	}

	@Test
	public void movedSiteOffersTheNewUrl() {
		server.moveSite("We have moved", "http://127.0.0.1:18080/new");
		GCMRegist regist = startToDialog();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog shows the message sent by the server; accepting opens the new URL with
		// ACTION_VIEW, and declining on a second start still finishes.
		assertEquals("We have moved", Phone.messageOf(dialog));
		Phone.press(dialog, DialogInterface.BUTTON_POSITIVE);
		Intent view = Phone.nextActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1:18080/new", view.getDataString());
		assertTrue(regist.isFinishing());

		regist = startToDialog();
		Phone.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(regist.isFinishing());
	}

	@Test
	public void unknownReplyShowsTheErrorDialogAndAnErrorStatusItsToast() throws Exception {
		// A 200 reply whose body is not a known status gives the application error dialog, while a
		// 503 status gives a toast ending in :503.
		HttpServer fake = Phone.answering(200, "MAINTENANCE");
		try {
			startToDialog();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(Phone.app().getString(R.string.am_applicationerror), Phone.messageOf(dialog));
		} finally {
			fake.stop(0);
		}
		fake = Phone.answering(503, "busy");
		try {
			start();
			Phone.until(() -> Phone.toast().endsWith(":503"));
		} finally {
			fake.stop(0);
		}
	}

	@Test
	public void noServerShowsTheNoAnswerToast() {
		// With no server the start ends in the no-response toast.
		Phone.stopServer();
		Phone.notFirstStart();
		start();
		Phone.until(() -> Phone.toast().equals(Phone.app().getString(R.string.am_servernoresponse)));
	}

	@Test
	public void simAbsentOrUnusableStopsTheStart() throws Exception {
		TelephonyManager tm = (TelephonyManager) Phone.app().getSystemService(Context.TELEPHONY_SERVICE);
		// SIM_STATE_ABSENT gives the no-SIM dialog, whose negative button opens a mail and
		// finishes.
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		GCMRegist regist = start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(regist.getString(R.string.am_simnotexist), Phone.messageOf(dialog));
		Phone.press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Intent.ACTION_SENDTO, Phone.nextActivity().getAction());
		assertTrue(regist.isFinishing());

		// A SIM needing a PIN is refused as unusable before any request, so the referrer log stays
		// empty.
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_PIN_REQUIRED);
		regist = start();
		assertEquals(regist.getString(R.string.am_simnotusable), Phone.messageOf(ShadowAlertDialog.getLatestAlertDialog()));
		assertTrue(server.referrerLog.isEmpty());

		// ready SIMs whose serial can't be read: each device keeps an identity of its own
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(tm).setSimSerialNumber(null);
		// With a ready SIM but no readable serial, two different ANDROID_ID values must give
		// different hashes.
		Settings.Secure.putString(Phone.app().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		String first = newDeviceHash();
		Settings.Secure.putString(Phone.app().getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a61b0c47d8e15");
		assertNotEquals(first, newDeviceHash());
		// Recomputing with the usual serial leaves the cache holding that hash for later calls of
		// Phone.hash.
		shadowOf(tm).setSimSerialNumber(Phone.SIM_SERIAL);
		newDeviceHash();
	}

	/** The hash as a new process computes it. */
	private static String newDeviceHash() throws Exception {
		// The hash is cached in a static field; clearing it by reflection makes Phone.hash compute
		// it again from the current SIM and settings.
		Field cached = DeviceHash.class.getDeclaredField("cachedHash");
		cached.setAccessible(true);
		cached.set(null, null);
		return Phone.hash();
	}

	@Test
	public void deviceWithoutGcmOrAppWithoutItsServiceStopsTheStart() {
		// Removing the GCM framework package gives the not-supported dialog; after Phone.ready,
		// removing the app's GCMIntentService gives the application error dialog, and accepting it
		// finishes.
		shadowOf(Phone.app().getPackageManager()).removePackage("com.google.android.gsf");
		GCMRegist regist = start();
		assertEquals(regist.getString(R.string.am_gcmnotsupported), Phone.messageOf(ShadowAlertDialog.getLatestAlertDialog()));

		Phone.ready();
		shadowOf(Phone.app().getPackageManager()).removeService(new ComponentName(Phone.app(), GCMIntentService.class));
		regist = start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(regist.getString(R.string.am_applicationerror), Phone.messageOf(dialog));
		Phone.press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(regist.isFinishing());
	}

	/** The first start opens the conversion page and closes; the referrer is reported once. */
	@Test
	public void firstStartOpensConversionPageAndReferrerIsReportedOnce() {
		// A stored referrer with a first start: the launcher opens a page with ACTION_VIEW and
		// finishes, and the referrer reaches the server with "1" as its third field.
		PreferenceManager.getDefaultSharedPreferences(Phone.app()).edit().putString("referrer", "utm_source=ad").commit();
		GCMRegist regist = start();
		assertTrue(regist.isFinishing());
		assertEquals(Intent.ACTION_VIEW, Phone.nextActivity().getAction());
		Phone.until(() -> server.referrerLog.size() == 1);
		assertEquals("1", server.referrerLog.get(0)[2]);
		// The second start shows the form, opens nothing and does not report the referrer again.
		GCMRegist again = start();
		Phone.until(() -> again.findViewById(R.id.reg_form).getVisibility() == View.VISIBLE);
		assertNull(Phone.nextActivity());
		assertEquals(1, server.referrerLog.size());
	}

	/** The information buttons open their pages; contact opens a mail and the screen stays. */
	@Test
	public void informationButtonsOpenPagesAndMail() {
		Phone.notFirstStart();
		GCMRegist regist = start();
		// Each pair maps a button to the string URL that WebViewer must receive in its URL extra.
		int[][] pages = { { R.id.reg_gaiyou, R.string.url_reg_gaiyou }, { R.id.reg_kiyaku, R.string.url_reg_kiyaku },
				{ R.id.reg_tokusyo, R.string.url_reg_tokusyo } };
		for (int[] page : pages) {
			regist.findViewById(page[0]).performClick();
			Intent open = Phone.nextActivity();
			assertEquals(new ComponentName(regist, WebViewer.class), open.getComponent());
			assertEquals(regist.getString(page[1]), open.getStringExtra("URL"));
		}
		// The contact button opens a mailto intent for the mailaddress string and leaves the
		// launcher open.
		regist.findViewById(R.id.reg_toiawase).performClick();
		Intent mail = Phone.nextActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + regist.getString(R.string.mailaddress), mail.getDataString());
		assertFalse(regist.isFinishing());
	}

	/** Back asks before leaving; no stays, yes closes. */
	@Test
	public void backAsksBeforeLeaving() {
		Phone.notFirstStart();
		GCMRegist regist = start();
		// Back shows the finish question; the negative button keeps the launcher and the positive
		// one finishes it.
		regist.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(regist.getString(R.string.am_finishapplication), Phone.messageOf(dialog));
		Phone.press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(regist.isFinishing());
		regist.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Phone.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(regist.isFinishing());
	}
}

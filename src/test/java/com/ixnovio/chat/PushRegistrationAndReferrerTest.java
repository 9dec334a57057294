package com.ixnovio.chat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.preference.PreferenceManager;

import chatserver.ChatServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** GCM registration reported to the server; the install referrer stored and logged. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationAndReferrerTest {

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

	private static void deliver(Intent intent) {
		// Runs one command through the service's create and start, with start id 1, as the system
		// would deliver it.
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void registrationAndUnregistrationReachTheServer() {
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "APA91abc"));
		// The server keys GCM ids by this device's hash.
		Phone.until(() -> "APA91abc".equals(server.gcmIds.get(Phone.hash())));
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "com.ixnovio.chat"));
		// After an unregistered intent the server holds "9999" for this device in place of the old
		// id.
		Phone.until(() -> "9999".equals(server.gcmIds.get(Phone.hash())));
	}

	@Test
	public void installReferrerIsStoredAndLogged() {
		// setPackage makes the broadcast explicit, so it reaches the app's own receiver.
		Phone.app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.setPackage(Phone.app().getPackageName()).putExtra("referrer", "utm_source=ad"));
		Phone.until(() -> server.referrerLog.size() == 1);
		assertEquals("utm_source=ad", PreferenceManager.getDefaultSharedPreferences(Phone.app()).getString("referrer", null));
		assertEquals(Phone.hash(), server.referrerLog.get(0)[0]);
		assertEquals("utm_source=ad", server.referrerLog.get(0)[1]);
		// Each log entry is an array of the device hash, the referrer, then "0".
		assertEquals("0", server.referrerLog.get(0)[2]);
	}
}

/*
 * Delivers GCM RECEIVE intents, told apart by their "action" extra, to GCMIntentService and
 * inspects what the shadow notification manager holds, always under the id R.string.app_name. The
 * sound, vibration and light settings are written to default preferences before a push; the
 * "online_activity" and "uidtarget" preferences make the service see an open chat screen. Two
 * tests go through a started service and wait for the post; one calls onMessage directly so each
 * notification can be checked at once.
 */
package com.ixnovio.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/** Write and system pushes post their notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private ShadowNotificationManager notifications;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		Phone.ready();
		// The shadow records every notification the app posts, so tests can count and fetch them.
		notifications = shadowOf((NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE));
		prefs = PreferenceManager.getDefaultSharedPreferences(Phone.app());
	}

	private static Intent push(String action) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("action", action);
	}

	/**
	 * Waits for exactly one notification, so a caller must cancel all before delivering again;
	 * returns the one posted under the id app_name.
	 */
	private Notification deliver(Intent push) {
		Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 1);
		Phone.until(() -> notifications.size() == 1);
		return notifications.getNotification(R.string.app_name);
	}

	/**
	 * Sets all three switches to the same value; commit writes them before the service reads them.
	 */
	private void settings(boolean on) {
		prefs.edit().putBoolean(Phone.app().getString(R.string.apprefs_sound_key), on)
				.putBoolean(Phone.app().getString(R.string.apprefs_vibe_key), on)
				.putBoolean(Phone.app().getString(R.string.apprefs_light_key), on).commit();
	}

	/** A write push notifies with the set sound, vibration and light, and opens the online list. */
	@Test
	public void writePushNotifiesAndOpensTheOnlineList() {
		settings(true);
		Notification n = deliver(push("write").putExtra("userid", "5").putExtra("msgid", "[\"9\"]"));
		assertEquals(Phone.app().getString(R.string.am_msgarrival), n.tickerText.toString());
		// All three switches on give the three DEFAULT flags combined.
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS, n.defaults);
		// getSavedIntent gives the intent wrapped by the notification's PendingIntent, that is
		// what a tap would open.
		Intent opens = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(new ComponentName(Phone.app(), UserList.class), opens.getComponent());
		assertEquals(true, opens.getBooleanExtra("online", false));
	}

	@Test
	public void writePushFollowsTheOpenScreenAndTheSettings() {
		settings(false);
		// Calling onMessage on this instance posts synchronously, so the counts below need no
		// polling.
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
		prefs.edit().putBoolean("online_activity", true).putString("uidtarget", "5").commit();
		service.onMessage(Phone.app(), push("write").putExtra("userid", "5"));
		// A write from user 5, the one the open screen targets, posts nothing.
		assertEquals(0, notifications.size());
		service.onMessage(Phone.app(), push("write").putExtra("userid", "6"));
		// A write from another user posts, and with every switch off its defaults are 0.
		assertEquals(0, notifications.getNotification(R.string.app_name).defaults);
		settings(true);
		service.onMessage(Phone.app(), push("write").putExtra("userid", "6"));
		// With all three switches on while a chat screen is open, only the light flag is set,
		// unlike the first test where all three are.
		assertEquals(Notification.DEFAULT_LIGHTS, notifications.getNotification(R.string.app_name).defaults);
	}

	/** A system push shows its title and message, and opens its URI (the latest push's) in the main panel or its URL. */
	@Test
	public void systemPushOpensItsUriInTheMainPanelOrItsUrl() {
		Notification n = deliver(push("system").putExtra("title", "News").putExtra("message", "Points doubled")
				.putExtra("uri", "campaign?id=3"));
		assertEquals("News", shadowOf(n).getContentTitle().toString());
		assertEquals("Points doubled", shadowOf(n).getContentText().toString());
		Intent opens = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(new ComponentName(Phone.app(), MainPanel.class), opens.getComponent());
		assertEquals("campaign?id=3", opens.getStringExtra("URI"));

		((NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		n = deliver(push("system").putExtra("title", "News").putExtra("message", "Ranking").putExtra("uri", "ranking"));
		// The second push's URI is the one the new notification opens.
		assertEquals("ranking", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("URI"));

		((NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// A push with a url and no uri opens the URL in a view intent with no component.
		n = deliver(push("system").putExtra("title", "News").putExtra("message", "Read more").putExtra("url", "http://127.0.0.1:18080/news"));
		opens = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, opens.getAction());
		assertEquals("http://127.0.0.1:18080/news", opens.getDataString());
		assertNull(opens.getComponent());
	}
}

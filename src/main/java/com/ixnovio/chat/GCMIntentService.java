/*
 * Receives GCM callbacks and turns them into in-app broadcasts and status-bar notifications.
 * onMessage forwards the action, user id and message id as a "GCM_ACTION" broadcast, which an open
 * ChatPanel receives. It then notifies for "write" messages unless that sender's chat is on
 * screen, and it notifies for "system" messages, which open an in-app URI or an external URL.
 * Which sender counts as on screen comes from the "online_activity" and "uidtarget" preferences
 * that ChatPanel writes. onRegistered and onUnregistered report the registration state together
 * with a device hash through RegistrationReportTask.
 */
package com.ixnovio.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class GCMIntentService extends com.google.android.gcm.GCMBaseIntentService {

	public GCMIntentService()
	{
		super("YOUR_GCM_SENDER_ID");
	}
	
	/**
	 * Posts the form pairs to the server's GCM registration path with 30-second connect and read
	 * timeouts. It returns null when the request fails with a protocol or I/O error.
	 */
	final HttpResponse postRegistrationId(List<NameValuePair> dp) {
		HttpResponse resp = null;

		HttpPost p = new HttpPost(new StringBuilder()
				.append(getString(R.string.url_server)).append("/")
				.append(getString(R.string.uri_gcmregist)).append("?")
				.append(getString(R.string.urlparm_version)).toString());
		try {
			p.setEntity(new UrlEncodedFormEntity(dp, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		HttpClient hc = new DefaultHttpClient();
		HttpParams params = hc.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		try {
			resp = hc.execute(p);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return resp;
	}

	@Override
	protected void onError(Context context, String errorId) {
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
		
		String uidtarget = p.getString("uidtarget", "0");
		// Both values come from ChatPanel's onResume and onPause. If no chat has been opened, the
		// defaults "0" and false make every "write" message produce a notification.
		Boolean appInForeground = p.getBoolean("online_activity", false);
		
		String action = null;
		String uid = "";
		String msgid = "";
		Bundle extras = intent.getExtras();
		if (extras != null) {
			action = extras.getString("action");
			if (action != null) {
				// A broadcast goes out only when the push carries a "userid". Without one, uid
				// stays "" and can't match the open conversation's id.
				if (extras.getString("userid") != null) {
					uid = extras.getString("userid");
					msgid = extras.getString("msgid");
					Intent bcintent = new Intent();
					bcintent.putExtra("action", action);
					bcintent.putExtra("userid", uid);
					if (msgid != null) {
						bcintent.putExtra("msgid", msgid);
					}
					bcintent.setAction("GCM_ACTION");
					getBaseContext().sendBroadcast(bcintent);
				}
				if( action.compareToIgnoreCase("write")==0 )
				{
					// Notifies when no chat is in the foreground, or when the sender differs from
					// the open conversation. For example, with "uidtarget" = "12" in the
					// foreground, a message from "12" is silent and one from "15" notifies.
					if (!appInForeground || !(uid.compareTo(uidtarget) == 0)) {
						String msg = context.getText(R.string.am_msgarrival).toString();
						NotificationManager notificationManager = (NotificationManager) context
								.getSystemService(Context.NOTIFICATION_SERVICE);
						Notification notification = new Notification(
								R.drawable.ic_launcher, msg,
								System.currentTimeMillis());
						// Auto-cancel removes the notification once it is tapped. Tapping opens
						// UserList in online mode.
						notification.flags = Notification.FLAG_AUTO_CANCEL;
						// 사용자에게 보여줄 메시지 설정
						Intent notificationIntent = new Intent(context
								.getApplicationContext(), UserList.class);
						notificationIntent.putExtra("online", true);
						PendingIntent contentIntent = PendingIntent.getActivity(
								context.getApplicationContext(), 0,
								notificationIntent, 0);
						notification.setLatestEventInfo(context
								.getApplicationContext(),
								context.getString(R.string.app_name), msg, contentIntent);
						// The lights preference applies even while a chat is in the foreground.
						// Sound and vibration below are added only when no chat is showing.
						boolean vibe = p.getBoolean(
								context.getString(R.string.apprefs_light_key), false);
						if (vibe) {
							notification.defaults |= Notification.DEFAULT_LIGHTS;
							notification.flags |= Notification.FLAG_SHOW_LIGHTS;
						}
						if (!appInForeground) {
							boolean sound = p.getBoolean(context.getString(R.string.apprefs_sound_key), false);
							if (sound) {
								notification.defaults |= Notification.DEFAULT_SOUND;
							}
							vibe = p.getBoolean(context.getString(R.string.apprefs_vibe_key), false);
							if (vibe) {
								notification.defaults |= Notification.DEFAULT_VIBRATE;
							}
						}
						// Both branches post with the same notification id, so each new
						// notification replaces the one before it.
						notificationManager.notify(R.string.app_name, notification);
					}
				}
				else if( action.compareToIgnoreCase("read")==0) {

				} else if( action.compareToIgnoreCase("system")==0) {
					String title = extras.getString("title");
					String message = extras.getString("message");
					NotificationManager notificationManager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					Notification notification = new Notification(
							R.drawable.ic_launcher, message,
							System.currentTimeMillis());
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					// 사용자에게 보여줄 메시지 설정
					Intent notificationIntent = new Intent();
					// A non-empty "uri" opens MainPanel with it; otherwise a non-empty "url" opens
					// a view intent for that address. If both are missing, the intent stays empty.
					String uri = extras.getString("uri");
					if( uri!=null && uri.length()>0 ) {
						notificationIntent.setClass(getBaseContext(), MainPanel.class);
						notificationIntent.putExtra("URI", uri);
					}
					else {
						String url = extras.getString("url");
						if( url!=null && url.length()>0 ) {
							Uri inuri = Uri.parse(url);
							notificationIntent = new Intent(Intent.ACTION_VIEW, inuri);
						}
					}
					PendingIntent contentIntent = PendingIntent.getActivity(
							context.getApplicationContext(), 0,
							notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					notification.setLatestEventInfo(context
							.getApplicationContext(),
							title, message, contentIntent);
					boolean vibe = p.getBoolean(
							context.getString(R.string.apprefs_light_key), false);
					if (vibe) {
						notification.defaults |= Notification.DEFAULT_LIGHTS;
						notification.flags |= Notification.FLAG_SHOW_LIGHTS;
					}
					if (!appInForeground) {
						boolean sound = p.getBoolean(context.getString(R.string.apprefs_sound_key), false);
						if (sound) {
							notification.defaults |= Notification.DEFAULT_SOUND;
						}
						vibe = p.getBoolean(context.getString(R.string.apprefs_vibe_key), false);
						if (vibe) {
							notification.defaults |= Notification.DEFAULT_VIBRATE;
						}
					}
					notificationManager.notify(R.string.app_name, notification);
				}
			}
		}

	}

	/**
	 * Sends the new registration id with this device's hash, and the task is started with this
	 * service as its context.
	 */
	@Override
	protected void onRegistered(Context context, String registrationId) {
		List<NameValuePair> dp = new ArrayList<NameValuePair>();
		dp.add(new BasicNameValuePair("gcmid", registrationId));
		dp.add(new BasicNameValuePair("hss", DeviceHash
				.getDeviceHash(this)));

		new RegistrationReportTask(this, dp).execute();
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		List<NameValuePair> dp = new ArrayList<NameValuePair>();
		// Sends the fixed gcmid value "9999" rather than the registration id, together with the
		// device hash.
		dp.add(new BasicNameValuePair("gcmid", "9999"));
		dp.add(new BasicNameValuePair("hss", DeviceHash
				.getDeviceHash(this)));

		new RegistrationReportTask(this, dp).execute();
	}

}

/*
 * Gates registration on each start of the app. onCreate requires a SIM in the ready state and a
 * device and manifest that pass the GCM checks, and stops after showing a dialog at the first
 * check that fails. Past the checks it reports a stored install referrer at most once. On the very
 * first start it opens a page in a viewer activity and finishes; on later starts it posts gcmid,
 * check and device hash through GcmRegistTask and wires the screen's buttons. sendRequest and
 * postRegistration are blocking POST helpers that differ only in the base server URL.
 */
package com.ixnovio.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;

import com.google.android.gcm.GCMRegistrar;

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

public class GCMRegist extends Activity {

	/**
	 * Blocking form POST to the registration path on the plain server base URL. Network errors are
	 * swallowed and give null, so callers must check for null and must call it off the UI thread.
	 */
	final HttpResponse sendRequest(List<NameValuePair> params) {
		String requestString = this.getString(R.string.url_server) + "/" + this.getString(R.string.uri_gcmregist) + "?" + this.getString(R.string.urlparm_version);
		HttpPost httpPost = new HttpPost(requestString);
		// A new DefaultHttpClient is made per call and never reused, so the connection is asked to
		// close after the reply.
		httpPost.setHeader("Connection", "close");
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		HttpClient httpClient = new DefaultHttpClient();
		HttpParams hp = httpClient.getParams();
		// Connect and read timeouts are both 30000 ms, so a stalled server fails the call after
		// about 30 s in either phase.
		HttpConnectionParams.setConnectionTimeout(hp, 30000);
		HttpConnectionParams.setSoTimeout(hp, 30000);

		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpPost);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}

		return httpResponse;
	}

	/**
	 * Sends the referrer that RefReceiver stored. "already" is committed before the task starts,
	 * so a send that later fails is not repeated. With no stored referrer nothing is written, so a
	 * referrer that arrives later is still reported on a following start.
	 */
	private void reportReferrerOnce() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (!prefs.contains("already") && prefs.contains("referrer")) {
			prefs.edit().putBoolean("already", true).commit();
			new ReferrerLogTask(this, 1).execute();
		}
	}

	/**
	 * Returns true only while the "com.ixnovio.apl2" key is absent, after setting it and opening
	 * url in a viewer activity. Every later call returns false and opens nothing.
	 */
	private boolean openUrlOnce(String url) {
		boolean returnval = true;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (!prefs.contains("com.ixnovio.apl2")) {
			prefs.edit().putBoolean("com.ixnovio.apl2", true).commit();
			Uri uri = Uri.parse(url);
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} else {
			returnval = false;
		}
		return returnval;
	}

	/**
	 * Same as sendRequest, but posts to the SSL server base URL.
	 */
	final HttpResponse postRegistration(List<NameValuePair> params) {
		String requestString = this.getString(R.string.url_sslserver) + "/" + this.getString(R.string.uri_gcmregist) + "?" + this.getString(R.string.urlparm_version);
		HttpPost httpPost = new HttpPost(requestString);
		httpPost.setHeader("Connection", "close");
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		HttpClient httpClient = new DefaultHttpClient();
		HttpParams hp = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(hp, 30000);
		HttpConnectionParams.setSoTimeout(hp, 30000);

		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpPost);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}

		return httpResponse;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, since requesting a window feature after content is set
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.gcmregist);
		
		// check sim
		TelephonyManager tManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = tManager.getSimState();
		// An absent SIM and every other non-ready state (locked, unknown and so on) get different
		// dialogs. In both cases onCreate returns without registering.
		if(simState == TelephonyManager.SIM_STATE_ABSENT) {
			// sim is not exist
			new AlertDialog.Builder(this)
								.setMessage(R.string.am_simnotexist)
								.setPositiveButton(R.string.btn_end, new GcmFinishDialogListener(this))
								.setNegativeButton(R.string.btn_mailto, new MailThenFinishListener(this))
								.show();
			return;
		} else if(simState != TelephonyManager.SIM_STATE_READY) {
			// sim can not use
			new AlertDialog.Builder(this)
								.setMessage(R.string.am_simnotusable)
								.setPositiveButton(R.string.btn_end, new CloseDialogListener(this))
								.show();
			return;
		}
		// end check sim

		
		Context appContext = this.getApplicationContext();
		// start GCM settings
		try {
			// checkDevice throws UnsupportedOperationException on a device that cannot use GCM.
			// checkManifest throws IllegalStateException when the manifest lacks the GCM setup.
			// Each is caught below.
			GCMRegistrar.checkDevice(appContext);
			GCMRegistrar.checkManifest(appContext);
		} catch (UnsupportedOperationException e) {
			// not supported device
			new AlertDialog.Builder(this)
								.setMessage(R.string.am_gcmnotsupported)
								.setPositiveButton(R.string.btn_end, new ExitDialogListener(this))
								.setNegativeButton(R.string.btn_mailto, new MailDialogListener(this))
								.show();
			return;
		} catch(IllegalStateException e) {
			// application is not set up correctly for GCM
			new AlertDialog.Builder(this)
								.setMessage(R.string.am_applicationerror)
								.setPositiveButton(R.string.btn_end, new CancelFinishListener(this))
								.setNegativeButton(R.string.btn_mailto, new MailOnlyDialogListener(this))
								.show();
			return;
		}
		// end of GCM settings
		
		// send install referrer once
		reportReferrerOnce();

		// open conversion url on first start
		if(this.openUrlOnce("http://i.socdm.com/a/s/cv.html?cvid=8568&c_url=pocketknock://dummy")) {
			// A true result marks the first start. The activity finishes right after the viewer
			// opens, so registration and button wiring happen only from the second start on.
			this.finish();
			return;
		}

		// make regist data and send it
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Fixed values sent with every registration, next to the device hash as hss.
		String gcmid = "0000";
		String gcmface = "1";
		params.add(new BasicNameValuePair("gcmid", gcmid));
		params.add(new BasicNameValuePair("check", gcmface));
		String hashString = DeviceHash.getDeviceHash(GCMRegist.this);
		params.add(new BasicNameValuePair("hss", hashString));

		// send params to server
		new GcmRegistTask(this, params).execute();
		
		
		((Button)this.findViewById(R.id.reg_gaiyou)).setOnClickListener(new OverviewLinkListener(this));
		((Button)this.findViewById(R.id.reg_kiyaku)).setOnClickListener(new TermsLinkListener(this));
		((Button)this.findViewById(R.id.reg_tokusyo)).setOnClickListener(new TokusyoLinkListener(this));
		((Button)this.findViewById(R.id.reg_toiawase)).setOnClickListener(new ToiawaseButtonListener(this));
		((Button)this.findViewById(R.id.reg_doregist)).setOnClickListener(new RegisterSubmitListener(this));		
		
		// Both image caches are emptied only when every earlier check passed and registration was
		// started.
		DrawableCache.clear();
		BitmapCache.clearCache();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation. The method returns false for every key, back included, so it
		// never reports a key as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
							.setMessage(R.string.am_finishapplication)
							.setPositiveButton(R.string.btn_yes, new RegisterFinishDialogListener(this))
							.setNegativeButton(R.string.btn_no, new DismissDialogListener(this))
							.show();
		}
		return false;
	}
}

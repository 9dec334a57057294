/*
 * Sends a referrer log entry to the server in the background. On the UI thread, onPreExecute
 * builds the URL from the url_server and uri_referrerlog resources and three form fields: the
 * device hash, the "referrer" string from default preferences, and the phase number. postLog then
 * posts them form-encoded with 30 second timeouts. The HTTP status goes to handleStatus, which
 * does nothing with it.
 */
package com.ixnovio.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * リファラーログをPOSTするタスク
 */
public class ReferrerLogTask extends AsyncTask<Void, Void, Integer> {
	Context context;
	HttpResponse response = null;
	List params = null;
	String url = "";
	/**
	 * Sent as decimal text, so phase 2 posts "2".
	 */
	int phase = 0;

	public ReferrerLogTask(Context context, int phase) {
		super();
		params = new ArrayList();
		this.context = context;
		this.phase = phase;
	}

	/* (非 Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Integer doInBackground(Void... arg0) {
		return postLog();
	}

	/* (非 Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Integer result) {
		handleStatus(result);
	}

	/* (非 Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Built before the background step, because postLog reads url and params from these
		// fields.
		url = context.getText(R.string.url_server) + "/" +context.getText(R.string.uri_referrerlog);
		params.add(new BasicNameValuePair("hss", DeviceHash.getDeviceHash(context)));
		// Sends "" when no referrer has been saved.
		params.add(new BasicNameValuePair("referrer", prefs.getString("referrer", "")));
		params.add(new BasicNameValuePair("phase", Integer.toString(this.phase)));
	}

	/*-----------------------------------------------------
	 * HTTP POST処理
	 */
	protected Integer postLog() {
		// Returns 0 when the request failed and no response was received.
		int statusCode = 0;
		HttpClient client = new DefaultHttpClient();
		HttpParams params_http = client.getParams();
		HttpPost request = new HttpPost(url);

		try {
			// UTF-8 is always supported, so this catch exists only because the exception is
			// checked.
			request.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
		// Both limits are in milliseconds: 30000 is 30 s to connect and 30 s to wait for data.
		HttpConnectionParams.setConnectionTimeout(params_http, 30000);
		HttpConnectionParams.setSoTimeout(params_http, 30000);
		try {
            response = client.execute(request);

		} catch (ClientProtocolException e) {
		} catch (IOException e) {
    	}
		if (response != null) {
			statusCode = response.getStatusLine().getStatusCode();
		}
		return statusCode;
	}
	/*-----------------------------------------------------
	 * POST結果のHTTPステータス処理
	 */
	protected void handleStatus(Integer statusCode){
	}
}

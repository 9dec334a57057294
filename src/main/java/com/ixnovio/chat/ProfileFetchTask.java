/*
 * Fetches the user's profile from the server and shows it in the panel's name form. onPreExecute
 * runs on the UI thread; it builds the URL from two string resources and adds the device hash as
 * the "hss" form field. doInBackground POSTs that form and keeps the response and body in fields.
 * onPostExecute parses the body as JSON and, when its status is "success" in any case, fills the
 * nickname and self-introduction inputs and shows the form.
 */
package com.ixnovio.chat;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFetchTask extends AsyncTask<Void, Void, Integer> {
	final MainPanel panel;
	List params = null;
	HttpResponse response = null;
	String body = null;
	String url = "";
	String status;
	String nickname;
	String selfIntro;
	Context context;

	public ProfileFetchTask(MainPanel panel, Context cx) {
		this.panel = panel;
		params = new ArrayList();
		context = cx;
	}

	protected Integer postRequest(Void... dummy) {
		HttpClient client = new DefaultHttpClient();
		HttpParams hparams = client.getParams();

		HttpPost method = new HttpPost(url);
		try {
			method.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e) {

		}
		// These are set on the client's params before execute, so connecting and each read give up
		// after 30 seconds; a failed execute leaves response null.
		HttpConnectionParams.setConnectionTimeout(hparams, 30000);
		HttpConnectionParams.setSoTimeout(hparams, 30000);
		try {
			response = client.execute(method);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		// Stays 0 when there is no response, which handleResponse treats as a failure.
		int result = 0;
		if (response != null) {
			result = response.getStatusLine().getStatusCode();
			// The body is read here, off the UI thread; it stays null when reading it fails.
			try {
				body = EntityUtils.toString(response.getEntity());
			} catch (ParseException e) {
			} catch (IOException e) {
			}
		}
		return result;
	}

	protected void handleResponse(Integer result) {
		// Integer division keeps the status class: 200 and 204 give 2, 404 gives 4, and the 0 from
		// a failed request gives 0. Only class 2 goes on to parsing.
		int intresult = result.intValue() / 100;
		if (intresult == 2) {
			if (body != null) {
				try {
					JSONObject json = new JSONObject(body);
					status = json.getString("status");
					nickname = json.getString("nickname");
					selfIntro = json.getString("selfintro");
				} catch (JSONException e) {
				}
			}
			// A null body, or one that won't parse as JSON, leaves status null, so the form stays
			// hidden.
			if (status != null && status.compareToIgnoreCase("success") == 0) {
				panel.nicknameInput.setText(nickname);
				panel.selfIntroInput.setText(selfIntro);
				LinearLayout layout = (LinearLayout)panel.findViewById(R.id.ll_mainpanel_nameetc);
				layout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onPreExecute() {
		url = context.getText(R.string.url_server) + "/" + context.getText(R.string.uri_fetchprofile);
		params.add(new BasicNameValuePair("hss", DeviceHash.getDeviceHash(context)));
	}

	protected Integer doInBackground(Void... arg0) {
		return postRequest(arg0);
	}

	@Override
	protected void onPostExecute(Integer result) {
		handleResponse(result);
	}

}

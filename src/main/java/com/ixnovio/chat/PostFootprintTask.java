/*
 * Records a footprint on the server for a user selected from a list that is not in online mode;
 * UserItemClickListener starts this task. onPreExecute builds the URL and form fields from
 * resources, the device hash and the selected user id. doInBackground posts them as UTF-8 form
 * data. onPostExecute passes the resulting HTTP status to onRequestDone.
 */
package com.ixnovio.chat;

import android.content.Context;
import android.os.AsyncTask;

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

public class PostFootprintTask extends AsyncTask<Void, Void, Integer> {

	final UserList userList;

	public PostFootprintTask(final UserList userListActv, final Context contextParam) {
		super();
		this.userList = userListActv;
		this.context = contextParam;
		this.params = new ArrayList<NameValuePair>();
	}

	Context context;
	String url = "";
	List<NameValuePair> params = null;
	HttpResponse response = null;

	protected Integer postRequest(final Void... param) {

		// Stays 0 when no response arrives, because a failed execute leaves response null and its
		// exceptions are swallowed.
		Integer status = 0;
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(this.url);
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(this.params,HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		HttpParams httpParameters = httpClient.getParams();
		// The connect timeout and the read timeout are both 30 seconds.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);

		try {
			this.response = httpClient.execute(httpPost);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		if (this.response != null) {
			status = this.response.getStatusLine().getStatusCode();
		}
		return status;
	}

	protected void onRequestDone(final Integer status) {

	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		return postRequest(arg0);
	}

	@Override
	protected void onPostExecute(Integer result) {
		onRequestDone(result);
	}

	@Override
	protected void onPreExecute() {
		this.url = context.getText(R.string.url_server) + "/" + context.getText(R.string.uri_postfootprint);
		// The hash is computed from the context passed to the constructor, which the row click
		// handler supplies as the application context.
		this.params.add(new BasicNameValuePair("hss", DeviceHash.getDeviceHash(context)));
		// uidtarget is the id shown in the detail panel, which the row click sets just before this
		// task starts.
		this.params.add(new BasicNameValuePair("uidtarget", (String) userList.userIdView.getText()));
	}
}

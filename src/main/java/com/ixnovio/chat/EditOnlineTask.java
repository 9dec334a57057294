/*
 * Posts an edit request about the selected user to the server, then reloads the list. onPreExecute
 * runs on the UI thread and builds the URL and form fields from string resources, the device hash,
 * the selected user id and the action given at construction. doInBackground sends them as a UTF-8
 * form POST. onPostExecute hides the title progress indicator and starts a new UserListLoader. The
 * fields url, params and response carry state between these steps, so each instance runs once.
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

public class EditOnlineTask extends AsyncTask<Void, Void, Integer> {

	final UserList userList;
	
	public EditOnlineTask(final UserList userListActv, final Context context,final String action) {
		super();
		userList = userListActv;
		this.context = context;
		this.action = action;
		this.params = new ArrayList<NameValuePair>();
	}

	Context context;
	String url = "";
	String action = "";
	List<NameValuePair> params = null;
	HttpResponse response = null;
	
	protected Integer sendRequest(final Void... param) {
		
		// 0 stands for no response: it is returned when execute throws, because both exceptions
		// are swallowed.
		Integer status = 0;
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(this.url);
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(this.params,HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		HttpParams httpParameters = httpClient.getParams();
		// Both the connect timeout and the read timeout are 30000 ms, that is 30 seconds.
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
		// The reload runs whatever the status is, so the list shows the server state after both
		// success and failure.
		userList.setProgressBarIndeterminateVisibility(false);
		//list refresh
		UserListLoader loader = new UserListLoader(userList);
		loader.execute();
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		return sendRequest(arg0);
	}

	@Override
	protected void onPostExecute(Integer result) {
		onRequestDone(result);
	}

	@Override
	protected void onPreExecute() {
		this.url = context.getText(R.string.url_server) + "/" + context.getText(R.string.uri_editonline);
		this.params.add(new BasicNameValuePair("hss", DeviceHash.getDeviceHash(userList.getApplicationContext())));
		// The selected user's id is read from the detail panel's id view, which is filled when a
		// list row is clicked.
		this.params.add(new BasicNameValuePair("uidtarget", (String) userList.userIdView.getText()));
		this.params.add(new BasicNameValuePair("action", action));
		userList.setProgressBarIndeterminateVisibility(true);
	}
}

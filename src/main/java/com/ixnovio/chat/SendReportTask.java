/*
 * Reports the user shown in the detail panel to the server, shows the outcome in a toast, then
 * reloads the list. onPreExecute builds the URL and the hss and userid fields. doInBackground
 * posts them and parses the reply body as JSON into result. onPostExecute maps the HTTP status and
 * the JSON status field to one of several messages. The fields response and result carry the reply
 * from the background thread to the UI thread.
 */
package com.ixnovio.chat;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SendReportTask extends AsyncTask<Void, Void, Integer> {

	final UserList userList;
	
	public SendReportTask(final UserList userListActv, final Context contextParam) {
		super();
		this.userList = userListActv;
		this.context = contextParam;
		this.params = new ArrayList<NameValuePair>();
	}

	Context context;
	String url = "";
	List<NameValuePair> params = null;
	HttpResponse response = null;
	JSONObject result = null;
	
	protected Integer postRequest(final Void... param) {
		
		// 0 means no HTTP response at all, which showResult reports as no server response.
		Integer status = 0;
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(this.url);
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(this.params,HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		HttpParams httpParameters = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);

		try {
			this.response = httpClient.execute(httpPost);
			// If the body is not JSON, result becomes null but response keeps its status code. A
			// 200 reply with a bad body is therefore still handled as a reply and shows the server
			// error message.
			this.result = new JSONObject(EntityUtils.toString(this.response.getEntity())); 
		} catch (ClientProtocolException e) {
			this.result = null;
		} catch (IOException e) {
			this.result = null;
		}catch (ParseException pe) {
			this.result = null;
		}catch (JSONException je) {
			this.result = null;
		}
		
		if (this.response != null) {
			status = this.response.getStatusLine().getStatusCode();
		}
		return status;
	}

	protected void showResult(final Integer status) {
		// Integer division keeps only the status class: 200 gives 2; 404 and 503 give 4 and 5,
		// which go to default; 0 stays 0.
		Integer hs = status / 100;
		switch (hs) {
		case 2:
			if (this.result != null) {
				String rst = "";
				try {
					// A missing status key leaves rst empty, and the empty value falls through to
					// the server error message.
					rst = this.result.getString("status");
				} catch (JSONException e) {
					
				}
				// Matching ignores case, so values such as success or Reported are also
				// recognised.
				if (rst.equalsIgnoreCase("SUCCESS")) {
					Toast msg = Toast.makeText(this.context, this.context.getText(R.string.am_reportcomplete), Toast.LENGTH_LONG);
					msg.show();
				} else if (rst.equalsIgnoreCase("REPORTED")) {
					Toast msg = Toast.makeText(this.context, this.context.getText(R.string.am_alreadyreported), Toast.LENGTH_LONG);
					msg.show();
				} else {
					Toast msg = Toast.makeText(this.context, this.context.getText(R.string.am_servererr), Toast.LENGTH_LONG);
					msg.show();
				}
			} else {
				Toast msg = Toast.makeText(this.context, this.context.getText(R.string.am_servererr), Toast.LENGTH_LONG);
				msg.show();
			}
			break;
		case 0:
			Toast msg0 = Toast.makeText(this.context, this.context.getText(R.string.am_servernoresponse), Toast.LENGTH_LONG);
			msg0.show();
			break;
		default:
			Toast msg1 = Toast.makeText(this.context, this.context.getText(R.string.am_servererr), Toast.LENGTH_LONG);
			msg1.show();
			break;
		}
		// The list reloads after every outcome, including when there is no response.
		UserListLoader loader = new UserListLoader(this.userList);
		loader.execute();
	}
	
	@Override
	protected Integer doInBackground(Void... arg0) {
		return postRequest(arg0);
	}

	@Override
	protected void onPostExecute(Integer result) {
		showResult(result);
	}

	@Override
	protected void onPreExecute() {
		this.url = this.context.getText(R.string.url_server) + "/" + this.context.getText(R.string.uri_sendreport);
		this.params.add(new BasicNameValuePair("hss", DeviceHash.getDeviceHash(this.context)));
		this.params.add(new BasicNameValuePair("userid", (String)userList.userIdView.getText()));
	}
}

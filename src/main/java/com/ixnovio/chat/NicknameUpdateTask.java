/*
 * Sends the panel's nickname and self-introduction to the server as a URL-encoded UTF-8 POST.
 * onPreExecute builds the URL and form fields from the panel's inputs and shows the progress
 * spinner. doInBackground posts them and returns the HTTP status, or 0 when no response arrived.
 * onPostExecute hides the spinner, reloads the web view and shows a toast for any 2xx status.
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
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class NicknameUpdateTask extends AsyncTask<Void, Void, Integer>{

	final MainPanel panel;
	
	/**
	 * Filled in onPreExecute; sendRequest relies on this list and on url being set there first.
	 */
	List<NameValuePair> params = null;
	
	HttpResponse response = null;
	
	String url = "";
	
	Context context;
	
	public NicknameUpdateTask(MainPanel panel, Context context){
		super();
		
		this.panel = panel;
		this.params = new ArrayList<NameValuePair>();
		this.context = context;
	}
	
	protected Integer sendRequest(Void... params) {

		Integer toReturn = 0;
		
		HttpClient client = new DefaultHttpClient();
		
        HttpParams httpParams = client.getParams();
        
		HttpPost post = new HttpPost(url);
		
	    try {
			post.setEntity(new UrlEncodedFormEntity(this.params, HTTP.UTF_8));
		} catch (final UnsupportedEncodingException e) {}

		// Both timeouts are 30 seconds and are set before execute, so they apply to this request.
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		
	    HttpConnectionParams.setSoTimeout(httpParams, 30000);
	    
	    try {
			this.response = client.execute(post);
		} catch (ClientProtocolException e) {}
		  catch (IOException e) {}
	    
	    // Protocol and I/O failures are swallowed, which leaves response null and the result 0.
	    if(this.response != null){
	    	toReturn = this.response.getStatusLine().getStatusCode();
	    }
		
		return toReturn;
	}
	
	protected void showResult(Integer r) {
		
		this.panel.setProgressBarIndeterminateVisibility(false);
		
		this.panel.webView.reload();
		
		// Integer division passes only 200 to 299: 204/100 is 2, while 0 or 404 show no toast.
		if(r/100 == 2){
			Toast.makeText(context, context.getText(R.string.am_nickchgcomplete), Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		return this.sendRequest(params);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		showResult(result);
	}

	@Override
	protected void onPreExecute() {
		
		this.url = this.context.getText(R.string.url_server) +
				   "/" + 
	    		   this.context.getText(R.string.uri_editnick);
		
		this.params.add(new BasicNameValuePair("hss", DeviceHash.getDeviceHash(this.context))); 
		// The inputs are read here because onPreExecute runs on the UI thread, unlike
		// doInBackground.
		this.params.add(new BasicNameValuePair("nickname", this.panel.nicknameInput.getText().toString()));
		this.params.add(new BasicNameValuePair("selfintro", this.panel.selfIntroInput.getText().toString()));
		
		this.panel.setProgressBarIndeterminateVisibility(true);
	}

}

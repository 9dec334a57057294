/*
 * Uploads an image file as a multipart POST that holds the device hash and the photo. The file
 * path is the first argument passed to execute, and the server URL is built once in the
 * constructor. doInBackground returns the HTTP status, or 0 on failure. onPostExecute hides the
 * panel's spinner, reloads the web view and shows a toast for any 2xx status.
 */
package com.ixnovio.chat;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class PhotoUploadTask extends AsyncTask<String, Void, Integer>{
	
	final MainPanel panel;
	
	HttpResponse response = null;
	
	String url = "";
	
	Context context;
	
	public PhotoUploadTask(MainPanel panel, Context context){
		super();
		
		this.panel = panel;
		this.context = context;
		
		// Built here rather than in onPreExecute, so the URL is fixed when the task is created.
		this.url = this.context.getText(R.string.url_server) +
				   "/" + 
				   this.context.getText(R.string.uri_photoupload);
	}
	
	protected Integer sendPhoto(String... params) {

		Integer toReturn = 0;
		
		HttpClient client = new DefaultHttpClient();
		
        HttpParams httpParams = client.getParams();
        
		HttpPost post = new HttpPost(url);
		
		MultipartEntity multiPart = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		
		try {
			multiPart.addPart("hss", new StringBody(DeviceHash.getDeviceHash(this.context)));
		} catch (UnsupportedEncodingException e1) {}
		
		// params[0] must be present; calling execute with no argument throws here.
		File photo = new File(params[0]);
		
		//identificacao dos formatos de arquivo que suportamos
		FileBody pFile = null;
		// Only an all-lowercase or all-uppercase extension matches, and at least one character
		// must come before the dot: photo.png is PNG, but photo.Png falls through to JPEG.
		if(params[0].matches(".+\\.PNG$|.+\\.png$")){
			pFile = new FileBody(photo, "image/png");
		} else if(params[0].matches(".+\\.GIF$|.+\\.gif$")){
			pFile = new FileBody(photo, "image/gif");
		} else {
			// Every other name, including .jpg and names with no extension, is sent as image/jpeg.
			pFile = new FileBody(photo, "image/jpeg");
		}
		
	    multiPart.addPart("photo", pFile);
	    
	    post.setEntity(multiPart);

		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		
	    HttpConnectionParams.setSoTimeout(httpParams, 30000);
	    
	    try {
			this.response = client.execute(post);
		} catch (ClientProtocolException e) {}
		  catch (IOException e) {}
	    
	    // A swallowed protocol or I/O failure leaves response null, so 0 is returned.
	    if(this.response != null){
	    	toReturn = this.response.getStatusLine().getStatusCode();
	    }
		
		return toReturn;
	}
	
	protected void showResult(Integer r) {
		
		this.panel.setProgressBarIndeterminateVisibility(false);
		
		this.panel.webView.reload();
		
		if(r/100 == 2){
			Toast.makeText(context, context.getText(R.string.am_photoupcomplete), Toast.LENGTH_LONG).show();
		}
		
	}
	
	@Override
	protected Integer doInBackground(String... arg0) {
		return this.sendPhoto(arg0);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		this.showResult(result);
	}

	@Override
	protected void onPreExecute() {
		this.panel.setProgressBarIndeterminateVisibility(true);
	}

}

/*
 * Sends one chat message, either the typed text or a photo file, as a multipart POST and adds it
 * to the list on success. On the UI thread, onPreExecute validates the input, swaps the matching
 * button for its progress bar and hides the keyboard. In the background, postMessage builds the
 * parts, sends them and copies the reply fields into the UserRecord. Back on the UI thread,
 * handleResult restores the button, redirects to point purchase when the status is NOPOINT, and
 * appends the record and starts auto scrolling when the returned mid is nonzero.
 */
package com.ixnovio.chat;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageTask extends AsyncTask<Void, Void, Integer> {
	final ChatPanel panel;
	HttpResponse response = null;
	/**
	 * Filled from the input and the server reply, then added to the adapter when the returned id
	 * is nonzero.
	 */
	UserRecord message = null;
	/**
	 * null means a text send. Otherwise it selects the photo button, the photo progress bar and
	 * the photo part.
	 */
	String photoPath = null;

	SendMessageTask(ChatPanel chatPanel) {
		panel = chatPanel;
		message = new UserRecord();
	}
	SendMessageTask(ChatPanel chatPanel, String photoPath) {
		panel = chatPanel;
		message = new UserRecord();
		this.photoPath = photoPath;
	}

	/**
	 * Runs the Http Post in the background
	 */
	@Override
	protected Integer doInBackground(Void... unused){
    		return postMessage();
	}

	/**
	 * Called after the Http Post
	 */
	@Override
	protected void onPostExecute(Integer result) {
		handleResult(result);
	}

	/**
	 * Called before start of Http Post
	 */
	@Override
	protected void onPreExecute() {
		Context context = panel.getApplication();
		// For a photo send the empty check is skipped, but the 150 character limit still applies
		// to any text in the input.
		if (panel.messageInput.getText().length() == 0 && this.photoPath == null) {
			panel.setProgressBarIndeterminateVisibility(false);
			Toast.makeText(context, context.getText(R.string.am_noinputmsg),Toast.LENGTH_SHORT).show();
			// Marks the task cancelled, so onPostExecute and handleResult are not called.
			cancel(false);
		} else if (panel.messageInput.getText().length() > 150) {
			panel.setProgressBarIndeterminateVisibility(false);
			Toast.makeText(context, context.getText(R.string.am_msgtoolong),Toast.LENGTH_SHORT).show();
			cancel(false);
		} else {
			// 送信ボタンをプログレスバーに
			if (this.photoPath == null) {
				panel.contribButton.setVisibility(View.GONE);
				panel.contribProgress.setVisibility(View.VISIBLE);
			} else {
				panel.photoMsgButton.setVisibility(View.GONE);
				panel.photoProgress.setVisibility(View.VISIBLE);
			}
			// キーボードを隠す
			InputMethodManager inputMethodManager = (InputMethodManager)panel.getSystemService(panel.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(panel.messageInput.getWindowToken(), 0);
		}

	}

	/**
	 * Handler of Http POST
	 * @return resource return code
	 */
	protected Integer postMessage() {
		int statusCode = 0;

		HttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		// The URL is url_server, "/", uri_contrib, "?" and the version parameter string.
		HttpPost request = new HttpPost(panel.getString(R.string.url_server) + "/" +panel.getString(R.string.uri_contrib) + "?" + panel.getString(R.string.urlparm_version));
		MultipartEntity multipartEntity =new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			// The hash is read from the intent extra "hss" here.
			multipartEntity.addPart("hss", new StringBody(panel.getIntent().getStringExtra("hss")));
			panel.uidTarget =panel.getIntent().getStringExtra("uidtarget");
			multipartEntity.addPart("uidtarget", new StringBody(panel.uidTarget));
			if (photoPath == null) {
				message.text = panel.messageInput.getText().toString();
				// The text is URL-encoded as UTF-8 before it goes into the part, so "a b" is sent
				// as "a+b".
				multipartEntity.addPart("message", new StringBody(URLEncoder.encode(message.text,"UTF-8")));
			}
		} catch (UnsupportedEncodingException e) {
		}
		if (photoPath != null) {
			FileBody photoBody = null;
			File photoFile = new File(photoPath);
			// The match is case-sensitive and accepts only all-lower or all-upper extensions, so
			// "x.Png" falls through to image/jpeg.
			if (photoPath.matches(".+\\.PNG$|.+\\.png$")) {
				photoBody = new FileBody(photoFile, "image/png");
			} else if (photoPath.matches(".+\\.GIF$|.+\\.gif$")) {
				photoBody = new FileBody(photoFile, "image/gif");
			} else {
				photoBody = new FileBody(photoFile, "image/jpeg");
			}
			multipartEntity.addPart("photo", photoBody);
			// photoFlag is set to "1" only for photo sends.
			message.photoFlag = "1";
		}

		request.setEntity(multipartEntity);
		// Both limits are in milliseconds: 30 s to connect and 30 s to wait for data.
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		try {
            		response = client.execute(request);

		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		// A parse failure leaves the remaining message fields as they were, while the HTTP status
		// is still returned.
		if (response != null) {
			statusCode = response.getStatusLine().getStatusCode();

			try {
				JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity()));
				panel.chatTitle = json.getString("status");	//	POINT残量警告用。
				message.id = json.getString("mid");
				message.sentTime = json.getString("mt");
				message.uidFrom = json.getString("uf");
				message.uidTo = json.getString("ut");
			} catch (JSONException e) {
			} catch (ParseException e) {
			} catch (IOException e) {
			}
		}
		return statusCode;
	}

	/**
	 * Handler of result of POST
	 * @param result status code of resource return response line
	 */
	protected void handleResult(Integer result) {
		// プログレスバーを送信ボタンに
		if (photoPath == null) {
			panel.contribButton.setVisibility(View.VISIBLE);
			panel.contribProgress.setVisibility(View.GONE);
		} else {
			panel.photoMsgButton.setVisibility(View.VISIBLE);
			panel.photoProgress.setVisibility(View.GONE);
		}
		// The code below still runs after this redirect.
		if (panel.chatTitle != null && panel.chatTitle.compareToIgnoreCase("NOPOINT") == 0) {
			// POINTが足りないときはPOINT購入画面へ誘導
			Toast.makeText(panel.getApplicationContext(),panel.getString(R.string.am_nopoint),Toast.LENGTH_LONG).show();
			Intent intent = new Intent();
			intent.setClass(panel.getBaseContext(), MainPanel.class);
			// MainPanel receives the point purchase path under the "URI" extra.
			intent.putExtra("URI", panel.getText(R.string.uri_buypoint));
			panel.startActivity(intent);
			panel.finish();
		}
		// 新しいメッセージ送信が成功したとき、リストに反映しメッセージ入力クリア
		if (Integer.decode(message.id) != 0) {
    		panel.adapter.add(message);
			if (photoPath == null) {
				// Only text sends clear the input, so a photo send keeps any typed text.
				panel.messageInput.setText(null);
			}
//-----	auto scroll start
			panel.retryCount = 20;
			// Scrolling gets 20 retries here, twice the 10 set after a fetch.
			panel.handler.postDelayed(panel.refreshTask, 0);
		}
	}


}

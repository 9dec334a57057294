/*
 * Loads the message list for the target user and shows it in ChatPanel's list. On the UI thread,
 * onPreExecute builds the POST parameters: the device hash, the uidtarget intent extra, and
 * midtop/midlast chosen by mode. In the background, fetchMessages sends them through
 * panel.requestMessageList, turns the JSON reply into UserRecord items and stores the photo
 * directory strings on the panel. Back on the UI thread, showMessages either offers the
 * alternative site dialog when status is ALTERSITE, or fills the list and starts auto scrolling.
 * Mode 0 replaces the adapter, and any other mode appends to the existing one.
 */
package com.ixnovio.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * メッセージリストを取得するタスク
 */
public class MessageFetchTask extends AsyncTask<Void, Void, Integer> {
	final ChatPanel panel;
	HttpResponse response = null;
	List items = null;
	List params = null;
	/**
	 * Stays "" when there is no response or parsing fails before it, so showMessages then takes
	 * the list branch.
	 */
	String status = "";
	String alterMessage = "";
	String alterUrl = "";

	/**
	 * Mode 0 asks for the full list with midlast "0". Any other value n sends midlast n-1, so 5
	 * sends "4", and makes showMessages append to the existing adapter instead of replacing it.
	 */
	Integer mode = 0;

	public MessageFetchTask(ChatPanel chatPanel) {
		panel = chatPanel;
		mode = 0;
		items = new ArrayList();
		params = new ArrayList();
	}
	public MessageFetchTask(ChatPanel chatPanel, Integer midlast) {
		panel = chatPanel;
		mode = midlast;
		items = new ArrayList();
		params = new ArrayList();
	}

	/**
	 * HTTP POST処理
	 */
	@Override
	protected Integer doInBackground(Void... unused) {
		return fetchMessages();
	}

	/**
	 * POST結果のHTTPステータス処理
	 */
	@Override
	protected void onPostExecute(Integer result1) {
		showMessages(result1);
	}

	/**
	 * リクエスト・パラメータ設定
	 */
	@Override
	protected void onPreExecute() {
		panel.setProgressBarIndeterminateVisibility(true);
		params.add(new BasicNameValuePair("hss", DeviceHash.getDeviceHash(panel.getApplicationContext())));
		// Stored on the panel because showMessages passes it to the new ChatListAdapter.
		panel.uidTarget = panel.getIntent().getStringExtra("uidtarget");
		params.add(new BasicNameValuePair("uidtarget", panel.uidTarget));
		switch (mode) {
		    case 0:
			params.add(new BasicNameValuePair("midtop", "0"));
			params.add(new BasicNameValuePair("midlast", "0"));
			break;
		    default:
			params.add(new BasicNameValuePair("midtop", "0"));
			params.add(new BasicNameValuePair("midlast", String.valueOf(mode - 1)));
			break;
		}
	}

	/**
	* HTTP POST
	*/
	protected Integer fetchMessages() {
		int statusCode = 0;
		// Returns 0 when no response came. Otherwise it returns the HTTP status even if parsing
		// fails, and fields and items read before a JSON, parse or I/O error are kept.
		response = panel.requestMessageList(params);
		JSONArray jArray = null;
		if (response != null) {
			statusCode = response.getStatusLine().getStatusCode();
			try {
				JSONObject object
				= new JSONObject(EntityUtils.toString(response.getEntity()));
				this.status = object.getString("status");
				panel.iconDir = object.getString("photo");
				this.alterMessage = object.getString("altersitemsg");
				this.alterUrl = object.getString("altersiteurl");
				panel.myPhotoDir = object.getString("myphoto");
				panel.tgtPhotoDir = object.getString("tgtphoto");
				jArray = object.getJSONArray("items");

				// Each item needs all seven string keys in this order: mid, mt, uf, ut, rc, ct,
				// msg. A missing key stops the loop at that item.
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jObject = jArray.getJSONObject(i);
					items.add(new UserRecord(
					    jObject.getString("mid"),
					    jObject.getString("mt"),
					    jObject.getString("uf"),
					    jObject.getString("ut"),
					    jObject.getString("rc"),
					    jObject.getString("ct"),
					    jObject.getString("msg")
		    			)
					);
				}

			} catch (JSONException e) {
			} catch (ParseException e) {
			} catch (IOException e) {
			}
		}

		return statusCode;
	}

	/**
	* show list of chat, display.
	*/
	protected void showMessages(Integer statusCode){
		Context context = panel.getApplicationContext();
		panel.setProgressBarIndeterminateVisibility(false);

		// The dialog's yes button opens alterUrl and its no button finishes the screen. The list
		// is left as it was.
		if (status.compareToIgnoreCase("ALTERSITE") == 0) {
			new AlertDialog.Builder( //.Builderはアラートダイアログの設定をしてくれます。
				panel
			).setMessage(alterMessage
			).setPositiveButton(R.string.btn_yes,new OpenSiteListener(this) // 自動移転先サイト表示
			).setNegativeButton(R.string.btn_no,new FinishChatListener(this)	// メッセージ画面からの離脱
			).show();
		} else {
		switch (mode) {
		    case 0:
			// The blank header is added only once, and only after layout. For example, a list 800
			// px high with a 100 px button gives a 700 px spacer, while an unmeasured list gives 0
			// and the header is skipped.
			if (panel.listView.getHeaderViewsCount() == 0){
			    TextView topText = new TextView(context);
			    int height = panel.listView.getHeight() - panel.contribButton.getHeight();
			    int width = panel.listView.getWidth();
			    if (height > 0 && width > 0) {
    				    topText.setHeight(height);
	    			    topText.setWidth(width);
				    panel.listView.addHeaderView(topText);
			    }
			}
			panel.adapter = new ChatListAdapter(context, items, panel.uidTarget, panel.iconDir, panel.myPhotoDir,panel.tgtPhotoDir);
			panel.setListAdapter(panel.adapter);
			break;
		    default:
			Integer lastServerMid = 0;
			// Needs an earlier full load: the adapter must exist. With no row yet, the fetched rows
			// are simply added.
			UserRecord lastClientRecord = panel.adapter.getCount() == 0 ? null : (UserRecord) panel.adapter.getItem(panel.adapter.getCount() - 1);
			UserRecord fetchRecord;
			Iterator it = items.iterator();
			if (it.hasNext()) {
				fetchRecord = (UserRecord) it.next();
				// Integer.decode throws on a non-numeric id and reads a leading 0 as octal.
				lastServerMid = Integer.decode(fetchRecord.id);
				// For example, a last shown id 12 and a first fetched id 10 remove row 12 before
				// the fetched rows are added. At most one row is removed.
				if (lastClientRecord != null && Integer.decode(lastClientRecord.id) > lastServerMid) {
					panel.adapter.remove(lastClientRecord);
				}
				panel.adapter.add(fetchRecord);
			}
			while (it.hasNext()) {
				fetchRecord = (UserRecord) it.next();
				panel.adapter.add(fetchRecord);
			}
			panel.adapter.notifyDataSetChanged();
			break;
		}
//------ auto scroll start
		panel.retryCount = 10;
		// Reached only outside the ALTERSITE branch. retryCount 10 is set just before
		// panel.refreshTask is posted with no delay.
		panel.handler.postDelayed(panel.refreshTask, 0);
		}
	}
}

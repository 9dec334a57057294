/*
 * Hosts the main WebView screen. onCreate registers for GCM when no id is stored, wires the menu
 * buttons, and sets up a script-enabled WebView that exposes MainPanelActions. It then binds the
 * in-app billing service and queues ConsumeTaskRunner. onResume picks the page from the launching
 * intent's "URI" or "mpurl" extra or the top page, and keeps "online_activity" true only while the
 * screen is in front. Menu picks start a photo picker or settings. onActivityResult checks the
 * picked photo before PhotoUploadTask and turns a billing result into a ConsumeTask run.
 * postConsumeLog reports one purchase and returns the server's status.
 */
package com.ixnovio.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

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

public class MainPanel extends Activity {
	
	/**
	 * Static, so it outlives the instance. Each onCreate overwrites it with that creation's saved
	 * state, and onResume skips the initial load when it is non-null.
	 */
	private static Bundle savedBundle = null;

	// in-app billing service
	IInAppBillingService billingService = null;
	/**
	 * Assigned in onCreate and unbound in onDestroy when set.
	 */
	private ServiceConnection billingConnection = null;
	
	Handler handler = new Handler();
	Runnable consumeRunnable = new ConsumeTaskRunner(this);

	/**
	 * Blocking POST of one purchase record to the SSL server, so call it off the UI thread. It
	 * returns the JSON "status" string for a 2xx reply and the numeric code for any other reply
	 * (404 gives "404"). It returns "900" when no reply arrived or when a 2xx body has no readable
	 * JSON status.
	 */
	final String postConsumeLog(String productId, int itempoint, String itemdetail, String itempurchase, int googleappStatus) {
		// The purchase time is sent as a minute-precision stamp in Asia/Tokyo time, whatever the
		// device's time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
		sdf.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
		
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		HttpResponse response = null;
		String url = this.getText(R.string.url_sslserver) + "/" + this.getText(R.string.uri_googlepurchase) + "?" + this.getString(R.string.urlparm_version);
		nvps.add(new BasicNameValuePair("hss", DeviceHash.getDeviceHash(this)));
		nvps.add(new BasicNameValuePair("productid", productId));
		nvps.add(new BasicNameValuePair("itempoint", Integer.toString(itempoint)));
		nvps.add(new BasicNameValuePair("itemdetail", itemdetail));
		nvps.add(new BasicNameValuePair("itempurchase", itempurchase));
		nvps.add(new BasicNameValuePair("googleappstatus", Integer.toString(googleappStatus)));
		nvps.add(new BasicNameValuePair("pchdate", sdf.format(new Date())));
		HttpClient hclient = new DefaultHttpClient();
		HttpParams httpParameters = hclient.getParams();
		HttpPost hpost = new HttpPost(url);
		try {
			hpost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
		}
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		try {
			response = hclient.execute(hpost);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		String status = "900";
		if (response != null) {
			int statuscode = response.getStatusLine().getStatusCode();
			// Integer division groups codes by hundreds, so every code from 200 through 299 gives
			// 2.
			if (statuscode / 100 == 2) {
				try {
					String jsonText = EntityUtils.toString(response.getEntity());
					JSONObject jsonObject = new JSONObject(jsonText);
					status = jsonObject.getString("status");
				} catch (JSONException e) {
				} catch (ParseException e) {
				} catch (IOException e) {
				}
			} else {
				status = Integer.toString(statuscode);
			}
		}
		return status;
	}

	public EditText nicknameInput;
	public EditText selfIntroInput;
	public WebView webView;

	/**
	 * True only for an http or https URL whose host matches, ignoring case, the host of one of the
	 * three configured server URLs. Ports and paths are not compared, and a file: or javascript:
	 * URL fails the scheme test.
	 */
	private boolean isServerUrl(String url) {
		Uri target = Uri.parse(url);
		String scheme = target.getScheme();
		String host = target.getHost();
		if (scheme == null || host == null
				|| !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
			return false;
		}
		int[] serverUrlIds = { R.string.url_server, R.string.url_sslserver, R.string.url_webviewtop };
		for (int id : serverUrlIds) {
			if (host.equalsIgnoreCase(Uri.parse(this.getString(id)).getHost())) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Context context = getApplicationContext();
		super.onActivityResult(requestCode, resultCode, data);
		// [file choosed]consume it
		if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
			Uri uri = data.getData();
			String[] contentsArray = new String[] { android.provider.MediaStore.Images.Media.DATA };
			Cursor cursor = this.getContentResolver().query(uri, contentsArray, null, null, null);
			String filePath = null;
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					filePath = cursor.getString(cursor.getColumnIndex(contentsArray[0]));
				}
				cursor.close();
			}
			if (filePath == null) {
				// no file path to read: refused below as a bad file type
				filePath = "";
			}
			// Below, a file over 10240000 bytes (10000 KiB) gets the oversize toast; one byte more
			// than that is enough.
			File file = new File(filePath);

			// Only jpg, jpeg, png and gif in all-lower or all-upper case pass, with at least one
			// character before the dot. "a.Jpg" and the empty path both fail.
			if (!filePath.matches(".+\\.JPG$|.+\\.jpg$|.+\\.JPEG$|.+\\.jpeg$|.+\\.PNG$|.+\\.png$|.+\\.GIF$|.+\\.gif$")) {
				Toast.makeText(context, context.getText(R.string.am_badfiletype), Toast.LENGTH_SHORT).show();
			} else if (file.length() > 10240000) {
				// file is over the size limit
				Toast.makeText(context, context.getText(R.string.am_oversizefile), Toast.LENGTH_SHORT).show();
			} else {
				// upload the photo(post)
				new PhotoUploadTask(this, context).execute(filePath);
			}
			// [file choosed]end
		} else if (requestCode == 3) {
			// Request code 3 carries a billing result. A RESPONSE_CODE of 0, which is also what a
			// missing extra reads as, starts ConsumeTask.
			if (resultCode != Activity.RESULT_CANCELED) {
				int response = data.getIntExtra("RESPONSE_CODE", 0);
				if (response == 0) {
					// 攝取可能な商品を攝取状態にするタスクを起動
					new ConsumeTask(this).execute();
				} else {
					Toast.makeText(context, getText(R.string.am_billingerror), Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(context, getText(R.string.am_billingcancelled), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.mainpanel);

		Context context = this.getApplicationContext();

		// Registration runs only when no id is stored yet, and its id arrives later,
		// asynchronously.
		if (GCMRegistrar.getRegistrationId(context).equals("")) {
			GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
		}

		nicknameInput = (EditText) this.findViewById(R.id.mod_nickname);
		selfIntroInput = (EditText) this.findViewById(R.id.mod_selfintro);

		// [mainmenu buttons behavior settings]
		((Button) this.findViewById(R.id.userlist1))
				.setOnClickListener(new OpenOfflineUserListListener(this));
		((Button) this.findViewById(R.id.userlist2))
				.setOnClickListener(new OpenOnlineUserListListener(this));
		((Button) this.findViewById(R.id.mainpanel))
				.setOnClickListener(new RestartPanelListener(this));
		((Button) this.findViewById(R.id.refresh))
				.setOnClickListener(new ReloadClickListener(this));
		((Button) this.findViewById(R.id.btn_mainpanel_ok))
				.setOnClickListener(new ProfileSaveListener(this));
		((Button) this.findViewById(R.id.btn_mainpanel_cancel))
				.setOnClickListener(new HideNameFormListener(this));
		// [mainmenu buttons behavior settings end]

		// [webView settings]
		this.webView = (WebView) this.findViewById(R.id.WebViewId);
		WebSettings webSettings = this.webView.getSettings();
		webSettings.setBuiltInZoomControls(true);

		// javascript支援を有効にする
		webSettings.setJavaScriptEnabled(true);

		// ローカルファイルにアクセスできるようにする
		webSettings.setAllowFileAccess(true);
		webSettings.setLoadWithOverviewMode(true);

		webSettings.setPluginsEnabled(true);

		webSettings.setSaveFormData(true);
		webSettings.setSavePassword(false);
		webSettings.setUseWideViewPort(true);
		// Together with wide viewport and overview mode, this makes pages open zoomed fully out to
		// the screen width.
		this.webView.setInitialScale(1);
		
		// スクロールバーの初期設定
		this.webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		
		this.webView.setVerticalScrollbarOverlay(true);
		// end

		this.webView.setWebChromeClient(new ProgressChromeClient(this));
		this.webView.setWebViewClient(new UrlOverrideClient(this));
		// Page scripts reach MainPanelActions as the global object jsiMainPanel.
		this.webView.addJavascriptInterface(new MainPanelActions(this, this), "jsiMainPanel");

		MainPanel.savedBundle = savedInstanceState;

		((Button) this.findViewById(R.id.webclose)).setOnClickListener(new BackNavigationListener(this));
		
		// bind the in-app billing service
		billingConnection = new InAppServiceConnection(this);
		Intent bindIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Setting the package makes the intent explicit, so only the com.android.vending billing
		// service can answer the bind.
		bindIntent.setPackage("com.android.vending");
		bindService(bindIntent, billingConnection, Context.BIND_AUTO_CREATE);
		
		// A zero delay still defers the runnable until onCreate has returned and the main looper
		// runs it.
		this.handler.postDelayed(this.consumeRunnable, 0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 to 2 are matched in onOptionsItemSelected, and ids 0 and 2 double as request
		// codes for the activities started there.
		menu.add(0, 0, 0, R.string.menu_photo).setIcon(android.R.drawable.ic_menu_upload);
		menu.add(0, 1, 0, R.string.menu_nameetc).setIcon(android.R.drawable.ic_menu_edit);
		menu.add(0, 2, 0, R.string.menu_detail).setIcon(android.R.drawable.ic_menu_preferences);
		return true;
	}
	
	@Override
	public void onDestroy() {
		if(this.billingConnection != null) {
			this.unbindService(this.billingConnection);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first walks the WebView history and asks to quit only when there is no page to
			// return to. After the dialog the method still returns false.
			if (this.webView.canGoBack()) {
				this.webView.goBack();
				return true;
			} else {
				new AlertDialog.Builder(this)
									.setMessage(R.string.am_finishapplication)
									.setPositiveButton(R.string.btn_yes, new FinishPanelListener(this))
									.setNegativeButton(this.getText(R.string.btn_no), new NoOpDialogListener(this))
									.show();
			}
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case 0:
			// put a photo file
			Intent File_intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// The picked image comes back through onActivityResult with request code 0.
			this.startActivityForResult(File_intent, 0);
			break;
		case 1:
			// put name etc
			new ProfileFetchTask(this, this.getApplicationContext()).execute();
			break;
		case 2:
			// open detail settings
			this.startActivityForResult(new Intent(this, MPapprefs.class), 2);
			break;
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// applicationにくるにはここを通過するが、アクティビティから
		// 他のアクティビティを起動してもここを通過する
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// onResume sets this key true again, so "online_activity" is true only while this screen
		// is in the foreground.
		prefs.edit().putBoolean("online_activity", false).commit();
	}

	@Override
	public void onResume() {
		super.onResume();
		// アクティビティに戻るたびにここを通過する
		// 前回終了時に保存したステートのバンドルが存在するときは処理しない
		if (MainPanel.savedBundle == null && !this.webView.canGoBack()) {
			String desturi = this.getIntent().getStringExtra("URI");
			String mpurl = this.getIntent().getStringExtra("mpurl");
			String url = null;
			if (desturi != null && desturi.length() > 0) {
				// Picks the separator so the hash joins any existing query: "room" becomes
				// "room?hss=…" and "room?id=5" becomes "room?id=5&hss=…".
				String mark = desturi.contains("?") ? "&" : "?";
				url = this.getText(R.string.url_server) + "/" + desturi + mark + "hss=" + DeviceHash.getDeviceHash(this) + "&" + this.getText(R.string.urlparm_version);
			} else if(mpurl != null && mpurl.length() > 0 && this.isServerUrl(mpurl)) {
				url = mpurl;
			} else {
				// The device hash is appended directly after url_webviewtop, with no separator or
				// key added here.
				url = this.getText(R.string.url_webviewtop) + DeviceHash.getDeviceHash(this) + "&" + this.getText(R.string.urlparm_version);
			}
			this.webView.loadUrl(url);
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.edit().putBoolean("online_activity", true).commit();
	}
}

/*
 * Runs one chat conversation screen: it shows the message list, takes text and photo messages, and
 * keeps the screen current through broadcasts that GCMIntentService sends with the "GCM_ACTION"
 * action. onResume starts a MessageFetchTask and writes "online_activity" and "uidtarget" to the
 * default shared preferences; onPause clears them. GCMIntentService reads those two values to
 * decide whether an incoming message needs a notification. The unsent text of each conversation is
 * saved on pause and restored on resume under a per-target key. Picking a photo swaps the chat
 * pane for a photo preview pane.
 */
package com.ixnovio.chat;

import android.app.ListActivity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class ChatPanel extends ListActivity {

	public String iconDir = null;

	public String uidTarget = null;

	public String chatTitle = null;

	public EditText messageInput = null;

	public ChatListAdapter adapter = null;

	public ListView listView = null;

	public Boolean online = false;

	public String myPhotoDir = null;

	public String tgtPhotoDir = null;

	ChatUpdateReceiver receiver = null;

	IntentFilter receiverFilter = null;

	Button contribButton = null;

	Button photoMsgButton = null;

	ProgressBar contribProgress = null;

	ProgressBar photoProgress = null;

	String photoPath = null;

	String nickname = null;

	Handler handler = new Handler();

	Runnable refreshTask = new AutoScroller(this);

	int retryCount;

	/**
	 * Handles only request code 0 with RESULT_OK and non-null data. It resolves the returned
	 * content Uri to a file path, then checks the extension, then checks the size, and only then
	 * builds a preview.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		Context context = getApplicationContext();

		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 0 && resultCode == RESULT_OK && null != data) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			// The query can return null, or a cursor with no rows, so photoPath stays null until a
			// row is read.
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			photoPath = null;
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					photoPath = cursor.getString(cursor
							.getColumnIndex(filePathColumn[0]));
				}
				cursor.close();
			}
			if (photoPath == null) {
				// no file path to read: refused below as a bad file type
				photoPath = "";
			}
			File picFile = new File(photoPath);

			// The whole path must end in a dot plus jpg, jpeg, png or gif, all lower or all upper
			// case, with at least one character before it. "a.Jpg" fails, and so does the empty
			// path.
			if (!photoPath.matches(".+\\.JPG$|.+\\.jpg$|.+\\.JPEG$|.+\\.jpeg$|.+\\.PNG$|.+\\.png$|.+\\.GIF$|.+\\.gif$")) {
				Toast.makeText(context, context.getText(R.string.am_badfiletype),
						Toast.LENGTH_SHORT).show();
			} else {
				// The limit is 1024 * 1000 * 10 = 10,240,000 bytes.
				if (picFile.length() > (1024 * 1000 * 10)) {
					Toast.makeText(context,
							context.getText(R.string.am_oversizefile),
							Toast.LENGTH_SHORT).show();
				} else {
					ImageView iv = (ImageView) findViewById(R.id.CPphotomessage);
					Bitmap b = BitmapFactory.decodeFile(photoPath);
					ExifInterface exif;
					// Stays 0 if the EXIF data can't be read. Flip and transpose orientations also
					// fall through the switch with 0 degrees, so those images are shown unrotated.
					int orientation = 0;
					try {
						exif = new ExifInterface(photoPath);
						orientation = exif.getAttributeInt(
								ExifInterface.TAG_ORIENTATION, 0);
					} catch (IOException e) {
					}
					int degrees = 0;
					switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						degrees = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						degrees = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						degrees = 270;
						break;
					}

					// The preview is sized to 60% of the screen width, measured against the
					// bitmap's unrotated width. For example, a 720-pixel screen and a 2400-pixel
					// photo give 720 * 0.6 / 2400 = 0.18.
					float scale = (float) (BitmapCache.getScreenWidth(context) * 0.6 / b.getWidth());
					final Matrix matrix = new Matrix();
					try {
						matrix.postScale(scale, scale);
					} catch (Exception e) {
						Toast.makeText(context, "Exception postScale",
								Toast.LENGTH_LONG).show();
						return;
					}
					
					// preRotate puts the rotation before the scale, so the image is turned first
					// and then scaled by the same factor on both axes.
					matrix.preRotate(degrees);
					iv.setImageBitmap(Bitmap.createBitmap(b, 0, 0,
							b.getWidth(), b.getHeight(), matrix, true));
					((LinearLayout) findViewById(R.id.CPchatpain))
							.setVisibility(View.GONE);
					((LinearLayout) findViewById(R.id.CPphotopain))
							.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Posts the form pairs, UTF-8 encoded, to the server URL plus the message-list path plus the
	 * version query built from string resources. It runs synchronously with 30-second connect and
	 * read timeouts, so it blocks its thread for up to that long. It returns null on a protocol or
	 * I/O error, and callers have to handle that.
	 */
	final HttpResponse requestMessageList(List<NameValuePair> dp) {
		HttpResponse resp = null;

		HttpPost p = new HttpPost(new StringBuilder()
				.append(getString(R.string.url_server)).append("/")
				.append(getString(R.string.uri_messagelist)).append("?")
				.append(getString(R.string.urlparm_version)).toString());

		try {
			p.setEntity(new UrlEncodedFormEntity(dp, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}

		HttpClient hc = new DefaultHttpClient();
		HttpParams params = hc.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 30000);

		try {
			resp = hc.execute(p);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return resp;
	}

	/**
	 * Sets readCount to "1" on every item the adapter holds, redraws the list, sets retryCount to
	 * 10, and then posts refreshTask to the UI handler with no delay.
	 */
	public void markAllRead() {
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			UserRecord um = (UserRecord) adapter.getItem(i);
			um.readCount = "1";
		}
		adapter.notifyDataSetChanged();
		retryCount = 10;
		handler.postDelayed(refreshTask, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.chatpanel);

		// Kept so that the back key can return to the user list in the same online or offline
		// mode.
		online = getIntent().getBooleanExtra("online", false);

		listView = getListView();

		if (getIntent().hasExtra("nickname")) {
			// Drops a trailing parenthesised suffix that has at least two characters inside the
			// parentheses. "Alice (23)" becomes "Alice", but "Bob (7)" does not match and stays as
			// it is.
			nickname = getIntent().getStringExtra("nickname")
					.split("[(].[^()]+[)]$")[0].trim();
			if (nickname.length() > 0) {
				// The resource suffix is appended only when a name is left, so an empty nickname
				// stays empty.
				nickname = nickname + getText(R.string.m_receiver_title);
			}
		} else
			nickname = "";

		contribButton = (Button) findViewById(R.id.btn_contrib);
		contribButton.setOnClickListener(new SendClickListener(this));

		contribProgress = (ProgressBar) findViewById(R.id.pgb_contrib);

		((Button) findViewById(R.id.refresh))
				.setOnClickListener(new RefreshClickListener(this));
		((Button) findViewById(R.id.userlist1))
				.setOnClickListener(new OfflineUsersClickListener(this));
		((Button) findViewById(R.id.userlist2))
				.setOnClickListener(new OnlineUsersClickListener(this));
		((Button) findViewById(R.id.mainpanel))
				.setOnClickListener(new HomeClickListener(this));

		((Button) findViewById(R.id.btn_photocontrib))
				.setOnClickListener(new PhotoSendClickListener(this));
		((Button) findViewById(R.id.btn_cancel))
				.setOnClickListener(new ShowChatClickListener(this));

		photoMsgButton = ((Button) findViewById(R.id.btn_photomsg));
		photoMsgButton.setOnClickListener(new PickPhotoClickListener(this));

		photoProgress = (ProgressBar) findViewById(R.id.pgb_photomsg);

		// The receiver gets a reference to this panel and is registered for the "GCM_ACTION"
		// broadcasts. onDestroy clears the reference and unregisters it, which keeps each
		// registration paired with exactly one teardown.
		receiver = new ChatUpdateReceiver();
		receiver.panel = this;

		receiverFilter = new IntentFilter();
		receiverFilter.addAction("GCM_ACTION");

		registerReceiver(receiver, receiverFilter);

		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
				.cancelAll();
		messageInput = (EditText) findViewById(R.id.CPchatmessage);
		listView.setOnScrollListener(new MessageListScrollListener(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If the intent carries a non-empty "mpurl", back returns to MainPanel with it; otherwise
		// it returns to UserList with the saved online flag. In both cases this activity finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String mpurl = getIntent().getStringExtra("mpurl");
			Intent intent = new Intent();
			if (mpurl != null && mpurl.length() > 0) {
				intent.setClass(getBaseContext(), MainPanel.class);
				intent.putExtra("mpurl", mpurl);
			} else {
				intent.setClass(getBaseContext(), UserList.class);
				intent.putExtra("online", online);
			}
			startActivity(intent);
			finish();
		}
		// Returns false for every key, so keys other than back keep their default handling.
		return false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		receiver.panel = null;
		unregisterReceiver(receiver);
	}

	@Override
	public void onPause() {
		super.onPause();
		EditText chatmessage = (EditText) findViewById(R.id.CPchatmessage);
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor e = p.edit();
		// Setting "uidtarget" to "0" and "online_activity" to false tells GCMIntentService that no
		// conversation is on screen. From then on, new messages from any user produce a
		// notification.
		e.putBoolean("online_activity", false);
		e.putString("uidtarget", "0");
		// The draft is stored under "uid" followed by the target id from the intent, and onResume
		// reads the same key back.
		e.putString("uid" + getIntent().getStringExtra("uidtarget"),
				chatmessage.getText().toString());
		e.commit();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The message list is fetched again on each resume, not only when the activity is created.
		new MessageFetchTask(this).execute();

		EditText chatmessage = (EditText) findViewById(R.id.CPchatmessage);
		SharedPreferences p = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor e = p.edit();
		String cur_uidtarget = getIntent().getStringExtra("uidtarget");
		e.putBoolean("online_activity", true);
		// Marks this target as the visible conversation, so GCMIntentService skips notifications
		// for messages that come from it.
		e.putString("uidtarget", cur_uidtarget);
		e.commit();
		chatmessage.setText(p.getString("uid" + cur_uidtarget, ""));
	}

}

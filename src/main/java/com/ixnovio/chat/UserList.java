/*
 * Shows either all users or only online users, chosen by the "online" intent extra, and attaches
 * the list, search-criteria, pager and selected-user buttons to listener classes built with this
 * activity. The search filters live in public fields: onCreate loads them from a named private
 * preferences file and onPause writes them back, so listeners can read and change them in between.
 * Every onResume starts a UserListLoader and sets online_activity in the default preferences,
 * which onPause clears. postForm posts form data to the server and returns the response, or null
 * on failure.
 */
package com.ixnovio.chat;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class UserList extends ListActivity {

	/**
	 * Read from the "online" intent extra in onCreate, default false; it picks the list URL and
	 * which controls are shown and wired.
	 */
	public Boolean isOnline = false;
	/**
	 * Built in onCreate from server, path and version resources; null until then.
	 */
	public String listUrl = null;
	
	public Integer page = 0;
	/**
	 * Search filters loaded in onCreate from the preferences file named by R.string.prefname and
	 * saved back in onPause; when a key is absent the defaults are sex -1, region 0, age 18 to 99,
	 * both flags false and order 0.
	 */
	public Integer sexFilter;
	public Integer regionFilter;
	public Integer ageFromFilter;
	public Integer ageToFilter;
	public Boolean photoOnlyFilter;
	public Boolean hideBlockedFilter;
	public Integer orderFilter;
	
	/**
	 * These views and buttons are looked up once in onCreate and kept as fields, so listener
	 * classes holding this activity can reach them.
	 */
	public TextView userIdView = null;
	ImageView thumbnailView = null;
	TextView  nicknameView = null;
	TextView  prefView = null;
	TextView  selfIntroView = null;
	String    displayFlag = "";
	Button reportButton = null;
	Button    blockButton = null;
	Button    removeHistoryButton = null;
	Button    backButton = null;
	Button    forwardButton = null;
	ProgressDialog progressDialog = null;
	
	// リスト画面の表示
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which would otherwise throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userlist);
		
		Button  searchButton = (Button)findViewById(R.id.btn_criteria);
		
		Intent i = this.getIntent();
		isOnline = i.getBooleanExtra("online", false);
		
		userIdView = (TextView)findViewById(R.id.userlist_txt_userid);
		thumbnailView = (ImageView)findViewById(R.id.userlist_img_thumbnail);
		nicknameView = (TextView)findViewById(R.id.userlist_txt_nickname);
		prefView = (TextView)findViewById(R.id.userlist_txt_pref);
		selfIntroView = (TextView)findViewById(R.id.userlist_txt_selfintro);
	    reportButton = (Button)findViewById(R.id.btn_userlist_report);
	    blockButton = (Button)findViewById(R.id.btn_userlist_block);
	    removeHistoryButton = (Button)findViewById(R.id.btn_userlist_removehistory);
	    backButton = (Button)findViewById(R.id.btn_pg_back);
	    forwardButton = (Button)findViewById(R.id.btn_pg_forward);
	    
		if (isOnline) {
			// The URL is server + "/" + list path + "?" + version parameter; online mode swaps
			// uri_userlist for uri_onlinelist.
			listUrl = getString(R.string.url_server) + "/" + getString(R.string.uri_onlinelist) + "?" + getString(R.string.urlparm_version);
		} else {
			listUrl = getString(R.string.url_server) + "/" + getString(R.string.uri_userlist) + "?" + getString(R.string.urlparm_version);
		}
		
		// Filters use this named private file, while online_activity lives in the default
		// preferences.
		SharedPreferences settings = getSharedPreferences(getString(R.string.prefname), MODE_PRIVATE);
		sexFilter = settings.getInt("pp_sex", -1);
		regionFilter = settings.getInt("pp_regn", 0);
		ageFromFilter = settings.getInt("pp_agefrom", 18);
		ageToFilter = settings.getInt("pp_ageto", 99);
		photoOnlyFilter = settings.getBoolean("pp_photo", false);
		hideBlockedFilter = settings.getBoolean("pp_block", false);
		orderFilter = settings.getInt("pp_orderb", 0);

		// 性別チェック時のイベントハンドラ
		CheckBox maleCb = (CheckBox)findViewById(R.id.uldlg_male);
		maleCb.setOnClickListener(new MaleCheckListener(this));
	    CheckBox femaleCb = (CheckBox)findViewById(R.id.uldlg_female);
	    femaleCb.setOnClickListener(new FemaleCheckListener(this));
	    
	    // 地域ドロップダウンの設定
	    Spinner  pref = (Spinner)findViewById(R.id.uldlg_pref);
	    ArrayAdapter<CharSequence> prefAdapter = ArrayAdapter.createFromResource(this,
				                                                              R.array.prefs_srch,
				                                                              R.layout.spn_itm);
	    prefAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    pref.setAdapter(prefAdapter);
	    
	    // 年齢ドロップダウンの設定
	    Spinner  agefrom = (Spinner)findViewById(R.id.uldlg_agefrom);
	    // agefrom and ageto share one adapter, so both list the same ages from R.array.uldlg_ages.
	    ArrayAdapter<CharSequence> ageAdapter = ArrayAdapter.createFromResource(this, 
                                                                                R.array.uldlg_ages,
                                                                                R.layout.spn_itm);
	    ageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    agefrom.setAdapter(ageAdapter);
	    Spinner  ageto = (Spinner)findViewById(R.id.uldlg_ageto);
	    ageto.setAdapter(ageAdapter);
	    
	    // 並び順ドロップダウンの設定
	    Spinner order = (Spinner)findViewById(R.id.uldlg_order);
	    ArrayAdapter<CharSequence> orderAdapter = ArrayAdapter.createFromResource(this,
                                                                                  R.array.uldlg_orders,
                                                                                  R.layout.spn_itm);
	    orderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    order.setAdapter(orderAdapter);
	    
	    // 絞込リンク時の動作
	    LinearLayout llSrch = (LinearLayout)findViewById(R.id.ll_criteria);
	    // The online list hides the criteria row, and its search button gets no listener.
	    if (isOnline) {
	    	llSrch.setVisibility(View.GONE);
	    } else {
		    searchButton.setOnClickListener(new FillSearchDialogListener(this));
	    }
	    
	    // 絞込実行時の動作
	    Button doSearch = (Button)findViewById(R.id.uldlg_do);
	    // Search, pager and cancel buttons are wired in both modes, even when the criteria row is
	    // hidden.
	    doSearch.setOnClickListener(new ApplySearchListener(this));
	    
	    // ページャ
	    Button btnBack = (Button)findViewById(R.id.btn_pg_back);
	    btnBack.setOnClickListener(new LoadPreviousPageListener(this));
	    Button btnForward = (Button)findViewById(R.id.btn_pg_forward);
	    btnForward.setOnClickListener(new LoadNextPageListener(this));
	    
	    // キャンセル時の動作
	    Button btnCancel = (Button)findViewById(R.id.uldlg_cancel);
	    btnCancel.setOnClickListener(new CancelSearchListener(this));
	    
	    // ユーザリスト切り替えボタンの動作
	    if (isOnline) {
	    	// Each mode wires only the button that switches to the other list: userlist1 in online
	    	// mode, userlist2 in the full list.
	    	Button btnUserList1 = (Button)findViewById(R.id.userlist1);
	    	btnUserList1.setOnClickListener(new ShowAllUsersListener(this));
	    } else {
	    	Button btnUserList2 = (Button)findViewById(R.id.userlist2);
	    	btnUserList2.setOnClickListener(new OnlineClickListener(this));
	    }
	    
	    // チャット開始相手選択リンクのリスナ
	    if (isOnline) {
	    	// Online mode hides the ll_userlist_gochat row and wires btn_userlist_gochat; the full
	    	// list hides btn_userlist_gochat and wires the read and send buttons instead.
	    	LinearLayout llGoChat = (LinearLayout)findViewById(R.id.ll_userlist_gochat);
	    	llGoChat.setVisibility(View.GONE);
	    	Button gochat = (Button)findViewById(R.id.btn_userlist_gochat);
	    	gochat.setOnClickListener(new OpenChatListener(this));
	    } else {
	    	Button gochat = (Button)findViewById(R.id.btn_userlist_gochat);
	    	gochat.setVisibility(View.GONE);
	    	Button gochatRead = (Button)findViewById(R.id.btn_userlist_gochat_read);
	    	gochatRead.setOnClickListener(new OpenChatAltListener(this));
	    	Button gochatSend = (Button)findViewById(R.id.btn_userlist_gochat_send);
	    	gochatSend.setOnClickListener(new OpenChatDirectListener(this));
	    }
	    
	    // 通報ボタンの動作
	    Button report = (Button)findViewById(R.id.btn_userlist_report);
	    report.setOnClickListener(new ReportClickListener(this));
	    
	    // ブロック/ブロック解除ボタンの動作
	    Button block = (Button)findViewById(R.id.btn_userlist_block);
	    block.setOnClickListener(new BlockToggleClickListener(this));
	    
	    // 履歴削除ボタンの動作
	    Button rmhist = (Button)findViewById(R.id.btn_userlist_removehistory);
	    // オンラインの場合のみ履歴削除ボタン表示
	    if (isOnline) {
	    	rmhist.setVisibility(View.VISIBLE);
		    rmhist.setOnClickListener(new DeleteUserClickListener(this));
	    } else {
	    	rmhist.setVisibility(View.GONE);
	    }
	    
	    // 選択キャンセルボタンの動作
	    Button cancel = (Button)findViewById(R.id.btn_userlist_cancel);
	    cancel.setOnClickListener(new ShowSelectUserListener(this));
	    
	    // メインパネルボタンの動作
	    Button mainpanel = (Button)findViewById(R.id.mainpanel);
	    mainpanel.setOnClickListener(new GoToMainPanelListener(this));
	    
	    // 更新ボタンの動作
	    Button refresh = (Button)findViewById(R.id.refresh);
	    refresh.setOnClickListener(new RefreshListClickListener(this));

	    // プログレスダイアログの動作
	    progressDialog = new ProgressDialog(this);
	    // Built once with a spinner style and no dismissal on outside touches; this class never
	    // shows it.
	    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    progressDialog.setCanceledOnTouchOutside(false);
	    progressDialog.setMessage(getText(R.string.uldlg_undersearch));
	}
	
	/**
	 * Sends formdata as a UTF-8 URL-encoded POST body to url and returns the response, or null
	 * when the request fails; it blocks until a response or timeout and uses a new client per
	 * call.
	 */
	final HttpResponse postForm(List formdata, String url) {
		HttpPost httppost = new HttpPost(url);
		
		try {
			httppost.setEntity(new UrlEncodedFormEntity(formdata, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this catch is not reached in practice.
			e.printStackTrace();
		}
		
		HttpClient httpclient = new DefaultHttpClient();
		
		HttpParams params = httpclient.getParams();
		// 30000 ms gives 30 seconds both to connect and to wait for data on the socket.
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		
		HttpResponse httpResponse = null;
		// Protocol and I/O errors are swallowed and leave httpResponse null, so callers must check
		// for null before reading a status.
		try {
			httpResponse = httpclient.execute(httppost);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return httpResponse;
	}
	
	/*
	 *  戻るキー押下時:
	 *  ユーザが選択されている画面ならユーザリスト一覧に戻し、
	 *  そうでなければアプリ終了の確認ダイアログを表示する
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
    		LinearLayout ll1 = (LinearLayout)findViewById(R.id.ll_userlist_main);
    		LinearLayout ll2 = (LinearLayout)findViewById(R.id.ll_userlist_selectuser);
    		// ll_userlist_main being hidden means the selected-user panel is in front.
    		if (ll1.getVisibility() == View.GONE) {
    			// 選択されているので一覧表示に戻す
    	    	ll1.setVisibility(View.VISIBLE);
    	    	ll2.setVisibility(View.GONE);
    		} else {
    			// 終了を確認するダイアログを表示する
    			new AlertDialog.Builder(this)
    		        .setMessage(R.string.am_finishapplication)
    		        .setPositiveButton(R.string.btn_yes, new FinishClickListener(this))
    		        .setNegativeButton(getText(R.string.btn_no), new UserListDismissListener(this))
    		        .show();
    		}
        	break;
        }
        
        // 常にfalseを返す
        return false;
	}

	@Override
	public void onPause() {
		// Filter fields are auto-unboxed by putInt and putBoolean, so they must be non-null;
		// onCreate always assigns them.
		super.onPause();
		SharedPreferences settings = getSharedPreferences(getString(R.string.prefname), MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("pp_sex", sexFilter);
		editor.putInt("pp_regn", regionFilter);
		editor.putInt("pp_agefrom", ageFromFilter);
		editor.putInt("pp_ageto", ageToFilter);
		editor.putBoolean("pp_photo", photoOnlyFilter);
		editor.putBoolean("pp_block", hideBlockedFilter);
		editor.putInt("pp_orderb", orderFilter);
		// commit writes synchronously, so the filters are stored before the next onCreate reads
		// them.
		editor.commit();
		
		// online_activity フラグを解除する
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Paired with onResume, this activity keeps online_activity true only while it is resumed.
		SharedPreferences.Editor prefed = prefs.edit();
		prefed.putBoolean("online_activity", false);
		prefed.commit();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// A new UserListLoader each time, since an AsyncTask runs only once; the list reloads
		// after onCreate and whenever the screen returns.
		UserListLoader loader = new UserListLoader(this);
		loader.execute();

		// online_activity フラグを設定する
		SharedPreferences prefes = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor prefeed = prefes.edit();
		prefeed.putBoolean("online_activity", true);
		prefeed.commit();
	}
}

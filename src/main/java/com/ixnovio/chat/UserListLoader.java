/*
 * Loads one page of the filtered user list from the server and shows it. onPreExecute runs on the
 * UI thread, shows the progress dialog and turns the UserList filter, page and online settings
 * into form fields. fetchPage posts them through userList.postForm and parses the JSON reply into
 * the page fields and items. showResult then either asks about an alternate site or installs a new
 * adapter, a position toast, the paging buttons and the row click handler. Each instance holds one
 * request's state, so each refresh shown here creates a new loader.
 */
package com.ixnovio.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserListLoader extends AsyncTask<Void, Void, Integer> {

	final UserList userList;
	
	public UserListLoader(final UserList userListActv) {
		super();
		userList = userListActv;
		this.params = new ArrayList<NameValuePair>();
	}

	/**
	 * Adds pageStep to userList.page before onPreExecute reads it. For example, page 2 with pageStep -1
	 * requests page 1.
	 */
	public UserListLoader(final UserList userListActv, final Integer pageStep) {
		super();
		userList = userListActv;
		this.params = new ArrayList<NameValuePair>();
		userList.page += pageStep;
	}

	List<NameValuePair> params = null;
	HttpResponse response = null;

	/**
	 * The default status is empty, so a failed or unparsable reply takes the list branch with
	 * whatever items were read.
	 */
	String status = "";
	Integer page = 0;
	Integer next = 0;
	Integer size = 0;
	String altMsg = "";
	String altUrl = "";
	List<UserItem> items = new ArrayList<UserItem>();

	protected Integer fetchPage(final Void... param) {
		Integer status = 0;
		this.response = userList.postForm(this.params, userList.listUrl);
		if (this.response != null) {
			status = this.response.getStatusLine().getStatusCode();
			try {

				// A parse error stops filling at the failing key, so the fields and items read
				// before it are kept.
				JSONObject json = new JSONObject(EntityUtils.toString(this.response.getEntity()));
				this.status = json.getString("status");
				this.page = json.getInt("page");
				this.next = json.getInt("next");
				this.size = json.getInt("size");
				this.altMsg = json.getString("altersitemsg");
				this.altUrl = json.getString("altersiteurl");
				JSONArray arry = json.getJSONArray("items");

				for (int i = 0; i < arry.length(); i++) {
					JSONObject obj = arry.getJSONObject(i);
					// All nine keys must be present; a missing one throws and drops that item and
					// every later one.
					this.items.add(new UserItem(obj.getString("id"), obj.getString("nk"), obj.getString("ph"), obj.getString("pf"), obj.getString("sx"), obj.getString("ag"),
							obj.getString("xr"), obj.getString("ds"), obj.getString("si")));
				}

			} catch (JSONException e) {
			} catch (ParseException e) {
			} catch (IOException e) {
			}
		}
		return status;
	}

	protected void showResult(final Integer status) {
		final Context c = userList.getApplicationContext();
		// The dialog shown in onPreExecute is dismissed before either branch runs.
		userList.progressDialog.dismiss();
		if (this.status.compareToIgnoreCase("ALTERSITE") == 0) {
			new AlertDialog.Builder(userList).setMessage(this.altMsg).setPositiveButton(R.string.btn_yes, new AlterSiteClickListener(this)).setNegativeButton(R.string.btn_no, new CancelClickListener(this))
					.show();
		} else {
			UserListAdapter adapter = new UserListAdapter(c, this.items);
			userList.setListAdapter(adapter);
			// With page 2, size 20 and 15 items, the toast reads 41 to 55. With 0 items, start 41
			// exceeds end 40, so the empty message shows instead.
			Integer start = this.page * this.size + 1;
			Integer end = this.page * this.size + items.size();
			if (start <= end) { 
				Toast msg = Toast.makeText(c, start.toString() + c.getText(R.string.separator) + end.toString() + c.getText(R.string.m_userlist_msgpos), Toast.LENGTH_SHORT);
				msg.show();
			} else { 
				Toast msg = Toast.makeText(c, c.getText(R.string.m_userlist_zero), Toast.LENGTH_SHORT);
				msg.show();
			}
			
			// The back button is usable only after the first page, and the forward button only
			// when the server reports a next page.
			if (this.page > 0) {
				userList.backButton.setClickable(true);
				userList.backButton.setVisibility(View.VISIBLE);
			} else {
				userList.backButton.setClickable(false);
				userList.backButton.setVisibility(View.INVISIBLE);
			}
			if (this.next > 0) {
				userList.forwardButton.setClickable(true);
				userList.forwardButton.setVisibility(View.VISIBLE);
			} else {
				userList.forwardButton.setClickable(false);
				userList.forwardButton.setVisibility(View.INVISIBLE);
			}
            // The listener keeps this loader and reaches the activity's detail views through
            // loader.userList.
            userList.getListView().setOnItemClickListener(new UserItemClickListener(this));
		}
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		return fetchPage(arg0);
	}

	@Override
	protected void onPostExecute(Integer result) {
		showResult(result);
	}

	@Override
	protected void onPreExecute() {
		userList.progressDialog.show();
		this.params.add(new BasicNameValuePair("hss", DeviceHash.getDeviceHash(userList.getApplicationContext())));
		// A negative sex filter means no filter, so no sex field is sent. The photo, block and
		// online fields are also sent only when their settings are on.
		if (userList.sexFilter >= 0)
			this.params.add(new BasicNameValuePair("sex", userList.sexFilter.toString()));
		this.params.add(new BasicNameValuePair("pref", userList.regionFilter.toString()));
		this.params.add(new BasicNameValuePair("agefrom", userList.ageFromFilter.toString()));
		this.params.add(new BasicNameValuePair("ageto", userList.ageToFilter.toString()));
		if (userList.photoOnlyFilter)
			this.params.add(new BasicNameValuePair("photo", "1"));
		if (userList.hideBlockedFilter)
			this.params.add(new BasicNameValuePair("block", "1"));
		this.params.add(new BasicNameValuePair("order", userList.orderFilter.toString()));
		this.params.add(new BasicNameValuePair("page", userList.page.toString()));
		
		if(userList.isOnline)
			this.params.add(new BasicNameValuePair("online", "1"));
	}
}

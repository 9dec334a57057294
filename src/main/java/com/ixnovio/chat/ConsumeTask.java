/*
 * Sends purchase logs to the server through panel.postConsumeLog, working from the purchase list
 * that panel.billingService returns, on a background thread. Each run first resends rows that
 * earlier failures left in the consumelog table. It then calls billingService.b with each purchase
 * token, logs the outcome, and saves any log that fails to post as a new row. The result code
 * reaches finishConsume on the UI thread. There the task either reposts panel.consumeRunnable with
 * a growing delay, or resets the schedule and reloads the WebView.
 */
package com.ixnovio.chat;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

class ConsumeTask extends AsyncTask<Void, Void, Integer> {
	
	final MainPanel panel;
	Boolean running = false;
	LogDatabaseHelper dbHelper;
	/**
	 * Opened in the constructor and closed in finishConsume, so each instance's connection lasts
	 * exactly one run.
	 */
	final SQLiteDatabase db;
	/**
	 * Holds the last reply from postConsumeLog for a new purchase; finishConsume compares it with
	 * "900".
	 */
	String lastResult;
	
	ConsumeTask(MainPanel panel) {
		this.panel = panel;
		dbHelper = new LogDatabaseHelper(panel.getApplicationContext());
		db = dbHelper.getWritableDatabase();
		lastResult = "";
	}

	/**
	 * Returns 0 when done. It returns -102 without a billing service, -103 when a saved row fails
	 * to resend, -104 or -105 on a RemoteException from billingService.a or .b, and -106 when a
	 * new log fails to post.
	 */
	protected Integer consumePurchases(Void... dummy) {
		// まず、残っている未送信分をSQLITEから読み出す
		if (panel.billingService != null) {
			Cursor cursor = db.query("consumelog", null, null, null, null, null, null);
			int idxID = cursor.getColumnIndex("_id");
			int idxPID = cursor.getColumnIndex("productid");
			int idxPoint = cursor.getColumnIndex("itempoint");
			int idxDetail = cursor.getColumnIndex("itemdetail");
			int idxPurchase = cursor.getColumnIndex("itempurchase");
			int idxCode = cursor.getColumnIndex("rescode");
			while (cursor.moveToNext()) {
				String logResult = panel.postConsumeLog(cursor.getString(idxPID), cursor.getInt(idxPoint), cursor.getString(idxDetail), cursor.getString(idxPurchase), cursor.getInt(idxCode));
				// A reply of three characters or fewer is read as a status code and must be 2xx:
				// "200" passes, while "500" gives 5 and "" gives 0, and either stops the run. A
				// longer reply counts as delivered.
				if (logResult.length() <= 3) {
					int resCode = 0;
					try {
						resCode = Integer.decode(logResult);
					} catch (NumberFormatException e) {}
					if (resCode / 100 != 2) {
						return -103;
					}
				}
				// Deleted by _id only after delivery, so a stopped run keeps this row and every
				// later one for the next run.
				db.delete("consumelog", "_id = ?", new String[]{"" + cursor.getInt(idxID)});
			}
			Bundle ownedItems = null;
			try {
				ownedItems = panel.billingService.a(3, panel.getPackageName(), "inapp", (String) null);
			} catch (RemoteException e1) {
				return -104;
			}
			if (ownedItems != null) {
				int response = ownedItems.getInt("RESPONSE_CODE");
				if (response == 0) {
					String productId = "";
					// Takes the first run of digits after "point=" in the payload, e.g. "point=50"
					// gives 50.
					Pattern point = Pattern.compile("point=([0-9]+)");
					int itemPoint = 0;
					ArrayList<String> productIdList = new ArrayList<String>();
					Bundle querySkus = new Bundle();
					Bundle skuDetails = null;
					ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					for (String purchaseData : purchaseDataList) {
						String purchaseToken;
						String purchaseProductId;
						String payload;
						try {
							JSONObject jo = new JSONObject(purchaseData);
							purchaseToken = jo.getString("purchaseToken");
							purchaseProductId = jo.getString("productId");
							payload = jo.getString("developerPayload");
						} catch (JSONException e) {
							// A purchase whose JSON can't be parsed, or lacks a token, product id
							// or payload, is skipped without a log.
							continue;
						}
						Matcher matcher = point.matcher(payload);
						if (matcher.find()) {
							itemPoint = Integer.decode(matcher.group(1));
						}
						productIdList.clear();
						productIdList.add(purchaseProductId);
						// The one-element id list and the query bundle are reused for every
						// purchase, so both are cleared first.
						querySkus.clear();
						querySkus.putStringArrayList("ITEM_ID_LIST", productIdList);
						try {
							skuDetails = panel.billingService.getSkuDetails(3, panel.getPackageName(), "inapp", querySkus);
						} catch (RemoteException e) {}
						String details = "";
						response = (skuDetails != null) ? skuDetails.getInt("RESPONSE_CODE") : 0;
						if (response == 0) {
							ArrayList<String> skuDetailsJsonList = skuDetails.getStringArrayList("DETAILS_LIST");
							for (String thisResponse : skuDetailsJsonList) {
								try {
									JSONObject object = new JSONObject(thisResponse);
									productId = object.getString("productId");
								} catch (JSONException e) {}
								// details keeps the raw JSON of the entry whose productId matches
								// this purchase, and stays empty when none matches.
								if (productId.equals(purchaseProductId)) {
									details = thisResponse;
									break;
								}
							}
						}
						try {
							response = panel.billingService.b(3, panel.getPackageName(), purchaseToken);
						} catch (RemoteException e) {
							return -105;
						}
						// The value returned by billingService.b is logged as the result code,
						// alongside the product, points, details and purchase JSON.
						lastResult = panel.postConsumeLog(productId, itemPoint, details, purchaseData, response);
						if (lastResult.length() <= 3) {
							int resCode = 0;
							try {
								resCode = Integer.decode(lastResult);
							} catch (NumberFormatException e) {}
							if (resCode / 100 != 2) {
								// The failed log is queued in consumelog for the next run's resend
								// loop; the remaining purchases wait for a later run.
								ContentValues values = new ContentValues();
								values.put("productid", productId);
								values.put("itempoint", itemPoint);
								values.put("itemdetail", details);
								values.put("itempurchase", purchaseData);
								values.put("rescode", response);
								db.insert("consumelog", null, values);
								return -106;
							}
						}
					}
				} else {
					// A non-zero RESPONSE_CODE is only logged, with "RESPONSE_CODE" in the
					// purchase field, and the run still returns 0.
					panel.postConsumeLog("", 0, "", "RESPONSE_CODE", response);
				}
			}
			return 0;
		} else {
			return -102;
		}
	}

	@Override
	protected void onPreExecute() { }

	protected Integer doInBackground(Void... params) {
		return consumePurchases(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
		finishConsume(result);
	}

	protected void finishConsume(Integer intresult) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(panel);
		SharedPreferences.Editor editor = pref.edit();
		int execInterval = pref.getInt("execInterval", 15000);
		// Every failure code is -102 or lower, so each failure retries after execInterval ms,
		// which grows by half every time: 15000, 22500, 33750, 50625, 75937, 113905, 170857,
		// 256285. The next stored value, 384427, is past 300000, so that failure resets as a
		// success does.
		if ((intresult <= -102) && (execInterval < 300000)) {
			panel.handler.postDelayed(panel.consumeRunnable, execInterval);
			editor.putInt("execInterval", execInterval * 3 / 2);
		} else {
			editor.putInt("execInterval", 15000);
			editor.putBoolean("execConsume", false);
			// Success and giving up both clear execConsume, restore the 15000 ms interval and
			// reload the page.
			panel.webView.reload();
		}
		if ("900".equals(lastResult)) {
			Toast toast = Toast.makeText(panel.getApplicationContext(), panel.getText(R.string.am_servernoresponse), Toast.LENGTH_SHORT);
			toast.show();
		}
		// commit writes the preferences synchronously, before the database is closed.
		editor.commit();
		db.close();
	}
}

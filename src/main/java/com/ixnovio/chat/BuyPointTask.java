/*
 * Runs an in-app purchase of one product through the panel's billing service. onPreExecute first
 * checks the local consumelog table and allows a purchase only when that table is empty.
 * doInBackground then queries the product details, requests a buy intent and launches it. It
 * returns 0 on success or a code that shows where it stopped, and onPostExecute shows an error
 * alert for any nonzero code.
 */
package com.ixnovio.chat;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class BuyPointTask extends AsyncTask<Void, Void, Integer>{
	
	final MainPanel panel;
	
	String productId = "";
	
	String purchaseData = "";
	
	/**
	 * onPreExecute sets this before doInBackground reads it; false blocks the purchase with -101.
	 */
	Boolean canPurchase;
	
	int points = 0;
	
	public BuyPointTask(MainPanel panel, String productId, int points){
		super();
		
		canPurchase = false;
		
		this.panel = panel;
		
		this.productId = productId;
		
		this.points = points;
	}

	/**
	 * Every branch assigns returnCode, so the result is never null. The codes are: -101 when a
	 * consume row is pending, -102 when no service is bound, -103 when there is no details bundle
	 * (a RemoteException also gives this), -104 when the details query is refused, and -105 when
	 * there is no buy-intent bundle. Otherwise the result is the buy intent's own response code.
	 */
	protected Integer purchase(Void... params) {
		
		ArrayList<String> skuList = new ArrayList<String>();
		skuList.add(productId);
		Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", skuList);
		
		Integer returnCode = null;
		
		if(!canPurchase){
			returnCode = -101;
		} else if(panel.billingService != null){
			Bundle skuDetails = null;
			
			try{
				skuDetails = panel.billingService.getSkuDetails(3, panel.getPackageName(), "inapp", query);
			}catch(RemoteException e){
				
			}
			
			if(skuDetails != null){
				int guaranteeCode = Integer.valueOf(skuDetails.getInt("RESPONSE_CODE"));
				if(guaranteeCode == 0){
					
					ArrayList<String> responseSkuDetails = skuDetails.getStringArrayList("DETAILS_LIST"); 
				
					// Stores the raw JSON of the first entry whose productId matches in
					// purchaseData and stops there.
					for(String thisResponseSkuDetails: responseSkuDetails){
						
						JSONObject object;
						String sku = "";
						try {
							object = new JSONObject(thisResponseSkuDetails);
							sku = object.getString("productId");
						} catch (JSONException e) {}
				        
						if(sku.equals(productId)){
							purchaseData = thisResponseSkuDetails;
							break;
						}
					}
					
					Bundle b = null;
					
					try{
						// The developer payload carries the point count; for example, 100 points
						// gives "point=100".
						b = panel.billingService.getBuyIntent(3, panel.getPackageName(), productId, "inapp", "point="+String.valueOf(points));
					}catch(RemoteException e){
						
					}
					
					if(b != null){
						returnCode = Integer.valueOf(b.getInt("RESPONSE_CODE"));
						if(returnCode == 0){
							PendingIntent pendingIntent = b.getParcelable("BUY_INTENT");
							try {
								// The purchase result comes back to the panel's onActivityResult
								// under request code 3.
								panel.startIntentSenderForResult(pendingIntent.getIntentSender(), 
								   3, new Intent(), Integer.valueOf(0), 
								   Integer.valueOf(0), Integer.valueOf(0));
							} catch (IntentSender.SendIntentException e) {
								
							}
						} else if(returnCode == 7){
							// Response 7 starts a ConsumeTask instead of the buy flow.
							ConsumeTask task = new ConsumeTask(panel);
							task.execute();
						}
					} else {
						returnCode = -105;
					}	
				} else {
					returnCode = -104;
				}						
			} else {
				returnCode = -103;
			}
		} else {
			returnCode = -102; //服务没有正常绑定
		}
		
		return returnCode;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		this.showResult(result);
	}

	protected void showResult(Integer result) {
		
		switch(result.intValue()){
		case 0: //请求正常
			break;
		default:
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(panel);
			alertDialog.setMessage(R.string.am_billngserviceunavailable);
			alertDialog.setPositiveButton(R.string.btn_check, new BillingErrorClickListener(this));
			alertDialog.show();
			break;
		}
		
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		return purchase(arg0);
	}
	
	protected void onPreExecute(){
		
		LogDatabaseHelper helper = new LogDatabaseHelper(panel.getApplicationContext());
		SQLiteDatabase db = helper.getReadableDatabase();
		
		Cursor cursor = db.query("consumelog", null, null, null, null, null, null);
		
		// Any row in consumelog blocks a new purchase until that row is gone.
		canPurchase = cursor.getCount() == 0 ? true : false;
		
		db.close();
	}

}

/*
 * Stand-in for Google Play's billing service, which can't be had here: a Binder that answers the
 * app's calls from its own state. It never completes a purchase by itself, so it holds no owned
 * purchase until a test's own call adds one; consuming removes an owned purchase.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingStandIn extends Binder implements IInAppBillingService {

	public static final int RESULT_OK = 0;
	public static final int RESULT_BILLING_UNAVAILABLE = 3;
	public static final int RESULT_ITEM_NOT_OWNED = 8;

	private final Context context;
	private final Map<String, String> ownedPurchases = new LinkedHashMap<String, String>();
	private boolean available = true;

	public InAppBillingStandIn(Context context) {
		this.context = context;
		attachInterface(this, DESCRIPTOR);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	/** A test's call: the service then answers every request as unavailable, or again as available. */
	public synchronized void setAvailable(boolean available) {
		this.available = available;
	}

	/** A test's call: the user now owns this product, as after a completed purchase; returns its purchase data. */
	public synchronized String addOwnedPurchase(String productId, String developerPayload) {
		String token = UUID.randomUUID().toString();
		JSONObject purchase = new JSONObject();
		try {
			purchase.put("orderId", "order." + token);
			purchase.put("packageName", context.getPackageName());
			purchase.put("productId", productId);
			purchase.put("purchaseTime", System.currentTimeMillis());
			purchase.put("purchaseState", 0);
			purchase.put("developerPayload", developerPayload);
			purchase.put("purchaseToken", token);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		ownedPurchases.put(token, purchase.toString());
		return purchase.toString();
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", available ? RESULT_OK : RESULT_BILLING_UNAVAILABLE);
		if (available) {
			ArrayList<String> details = new ArrayList<String>();
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
				try {
					details.add(new JSONObject().put("productId", sku).put("type", type).put("title", sku).toString());
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
			result.putStringArrayList("DETAILS_LIST", details);
		}
		return result;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", available ? RESULT_OK : RESULT_BILLING_UNAVAILABLE);
		if (available) {
			Intent purchase = new Intent("com.android.vending.billing.PURCHASE")
					.putExtra("productId", sku).putExtra("developerPayload", developerPayload);
			result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchase, 0));
		}
		return result;
	}

	@Override
	public synchronized Bundle a(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", available ? RESULT_OK : RESULT_BILLING_UNAVAILABLE);
		if (available) {
			result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(ownedPurchases.values()));
		}
		return result;
	}

	@Override
	public synchronized int b(int apiVersion, String packageName, String purchaseToken) {
		if (!available) {
			return RESULT_BILLING_UNAVAILABLE;
		}
		return ownedPurchases.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
	}
}

/*
 * Stand-in for Google Play's in-app billing service interface (not served by any registry), with
 * only the members the app calls, under the names the app calls them by.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

	String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

	/** SKU details: RESPONSE_CODE and DETAILS_LIST (one JSON object a product asked in ITEM_ID_LIST). */
	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	/** RESPONSE_CODE and BUY_INTENT, the PendingIntent that starts the purchase. */
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	/** Owned purchases: RESPONSE_CODE and INAPP_PURCHASE_DATA_LIST. */
	Bundle a(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	/** Consumes the purchase of that token; answers a response code. */
	int b(int apiVersion, String packageName, String purchaseToken) throws RemoteException;
}

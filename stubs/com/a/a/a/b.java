/*
 * Stand-in for the billing library's binder-to-interface helper (not served by any registry):
 * a(IBinder) gives the IInAppBillingService behind a bound binder, or null for none.
 */
package com.a.a.a;

import android.os.IBinder;
import android.os.IInterface;

import com.android.vending.billing.IInAppBillingService;

public final class b {

	private b() {
	}

	public static IInAppBillingService a(IBinder binder) {
		if (binder == null) {
			return null;
		}
		IInterface local = binder.queryLocalInterface(IInAppBillingService.DESCRIPTOR);
		return (local instanceof IInAppBillingService) ? (IInAppBillingService) local : null;
	}
}

/*
 * Stand-in for the GCM client library's class b (not served by any registry): a(Context, String)
 * registers the device, the same way as GCMRegistrar.a(Context, String).
 */
package com.google.android.gcm;

import android.content.Context;

public final class b {

	private b() {
	}

	public static void a(Context context, String senderId) {
		GCMRegistrar.a(context, senderId);
	}
}

package com.ixnovio.chat;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceHash {
	
	private static String cachedHash = null;
	
	/**
	 * Returns the SHA-1 of a fixed prefix plus the SIM serial (or, without one, the device's
	 * ANDROID_ID) as 40 lowercase hex characters, computed once per process and then cached.
	 */
	public static String getDeviceHash(Context context) {
		if (cachedHash == null) {
			MessageDigest md = null;
			try {
				md = MessageDigest.getInstance("sha1");
			} catch (NoSuchAlgorithmException e) {}
	        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	        String serial = tm.getSimSerialNumber();
	        if (serial == null) {
	        	// No readable SIM serial: this device's own id keeps it apart from other such devices.
	        	serial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	        }
	        md.update(("goodluck" + serial).getBytes());
	        byte[] b = md.digest();
	        cachedHash = "";
	        for (int i = 0; i < b.length; i++) {
	        	// Bytes are signed, so adding 256 maps -1 to 255 ("ff"). Values under 16 get a
	        	// leading zero, so 10 becomes "0a".
	        	int v = b[i];
	        	if (v < 0) {
	        		v += 256;
	        	}
	        	if (v < 16) {
	        		cachedHash += "0";
	        	}
	        	cachedHash += Integer.toString(v, 16);
	        }
		}
        return cachedHash;
	}
}

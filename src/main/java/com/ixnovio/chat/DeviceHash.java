package com.ixnovio.chat;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceHash {
	
	private static String cachedHash = null;
	
	/**
	 * Returns the SHA-1 of a fixed prefix plus the SIM serial as 40 lowercase hex characters,
	 * computed once per process and then cached.
	 */
	public static String getDeviceHash(Context context) {
		if (cachedHash == null) {
			MessageDigest md = null;
			try {
				md = MessageDigest.getInstance("sha1");
			} catch (NoSuchAlgorithmException e) {}
	        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	        md.update(("goodluck" + tm.getSimSerialNumber()).getBytes());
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

/*
 * Holds a process-wide map from URL to Drawable. getDrawable returns null for an unknown URL, and
 * clear swaps in an empty map.
 */
package com.ixnovio.chat;

import android.graphics.drawable.Drawable;

import java.util.HashMap;

public class DrawableCache {
	
	private static HashMap cache = new HashMap();
	
	public static Drawable getDrawable(String url) {
		Drawable result;
		if (cache.containsKey(url)) {
			result = (Drawable)cache.get(url);
		} else {
			result = null;
		}
		return result;
	}
	
	public static void clear() {
		cache = new HashMap();
	}

	public static void put(String url, Drawable image) {
		cache.put(url, image);
	}
}

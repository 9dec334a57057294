/*
 * Holds process-wide static state: a map from string keys to decoded bitmaps, the display size
 * read once, and a placeholder bitmap decoded on first request. Entries are removed only by
 * clearCache.
 */
package com.ixnovio.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.WindowManager;

import java.util.HashMap;

public class BitmapCache {
	
	private static HashMap bitmapCache  = new HashMap();
	
	private static int screenWidth = 0;
	
	private static int screenHeight = 0;
	
	private static Bitmap placeholderBitmap = null;
	
	public static int getScreenWidth(Context context){
		// Zero means the size has not been read yet; both dimensions are stored on the first call.
		if(BitmapCache.screenWidth == 0){
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			BitmapCache.screenWidth = display.getWidth();
			BitmapCache.screenHeight = display.getHeight();
		}
		return BitmapCache.screenWidth;
	}
	
    public static Bitmap getCachedBitmap(String key) {
        // An unknown key returns null, so callers must handle a miss.
        if (BitmapCache.bitmapCache.containsKey(key)) {
            return (Bitmap) BitmapCache.bitmapCache.get(key);
        } else {
            return null;
        }
    }
    
    public static void clearCache(){
    	// Swaps in a new empty map, which drops the old map and all its bitmaps at once.
    	BitmapCache.bitmapCache = new HashMap();
    }
    
    public static void cacheBitmap(String key, Bitmap bitmap) {
		BitmapCache.bitmapCache.put(key, bitmap);
    }
    
    public static Bitmap getPlaceholderBitmap(Context context) {
    	if(BitmapCache.placeholderBitmap == null){
    		BitmapCache.placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.nofile);
    	}
    	return BitmapCache.placeholderBitmap;
    }
    
}

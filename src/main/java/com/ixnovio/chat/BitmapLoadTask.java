/*
 * Downloads a chat photo on a background thread and shows it, scaled, in a row's ImageView.
 * onPreExecute hides the image, shows the progress bar and looks up BitmapCache. doInBackground
 * fetches the URL only when that lookup missed. onPostExecute scales and caches a fresh download,
 * or else falls back to the cached bitmap or the placeholder. The ImageView tag captured in the
 * constructor is compared again at the end, so a recycled row does not receive another row's
 * image.
 */
package com.ixnovio.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {

	private String url;
	private String tag;
	private Bitmap cachedBitmap;
	final ChatListAdapter adapter;
	private ImageView imageView;
	private ProgressBar progressBar;
	
	public BitmapLoadTask(ChatListAdapter adapter, ImageView iv, ProgressBar pb, String url) {
		this.adapter = adapter;
		this.imageView = iv;
		this.progressBar = pb;
		this.url = url;
		// The tag must already be set, since toString() is called on it; the adapter sets it to
		// the photo URL just before creating the task.
		this.tag = imageView.getTag().toString();
		this.cachedBitmap = null;
	}
	
	protected Bitmap loadBitmap(Void... args) {
		// Locking on the adapter's context makes downloads from every task sharing that adapter
		// run one at a time.
		synchronized (adapter.context) {
			Bitmap bmp = null;
			if (cachedBitmap == null) {
				if (url.length() > 0) {
					try {
						URL u = new URL(url);
					    // open a connection with the URL.
					    HttpURLConnection conn = (HttpURLConnection) u.openConnection();
					    conn.setRequestMethod("GET");
					    conn.connect();
					    InputStream is = conn.getInputStream();
					    bmp = BitmapFactory.decodeStream(is);
					    is.close();
					} catch (Exception e) {}
				}
			}
			return bmp;
		}
	}
	
	protected void showBitmap(Bitmap bmp) {
		Context context = adapter.getContext();
		if (tag.equals(imageView.getTag())) {
			if (bmp != null) {
				int scrWidth = BitmapCache.getScreenWidth(context);
				int w = bmp.getWidth();
				int h = bmp.getHeight();
				// Width becomes 60% of the screen and height scales the same: a 1080-pixel screen
				// and a 540-pixel bitmap give 648 / 540 = 1.2, so the result is 648 pixels wide.
				float scale = (float) (scrWidth * 0.6 / w);
				Matrix matrix = new Matrix();
				matrix.postScale(scale, scale);
				// Create a rotation matrix
				matrix.postRotate(0);
				// Create a new Bitmap using the old bitmap and the matrix
				Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0,0, w, h, matrix, true);	
				imageView.setImageBitmap(resizedBitmap);
				BitmapCache.cacheBitmap(url, resizedBitmap);
				
			} else  {
				if (cachedBitmap != null) {
					imageView.setImageBitmap(cachedBitmap);
				} else {
					imageView.setImageBitmap(BitmapCache.getPlaceholderBitmap(context));
				}
			}
		}
		// These run whatever the tag check decided, so the spinner is always swapped back for the
		// image view.
		progressBar.setVisibility(View.GONE);
		imageView.setVisibility(View.VISIBLE);
	}
	
	protected Bitmap doInBackground(Void... args) {
		return loadBitmap(args);
	}

	protected void onPostExecute(Bitmap bmp) {
		showBitmap(bmp);
	}

	protected void onPreExecute() {
		progressBar.setVisibility(View.VISIBLE);
		imageView.setVisibility(View.GONE);
		cachedBitmap = BitmapCache.getCachedBitmap(url);
	}
}

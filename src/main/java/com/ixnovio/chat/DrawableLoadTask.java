/*
 * Downloads the sender icon in the background and shows it in the row's ImageView at 72 by 72
 * pixels. onPreExecute swaps the icon for a progress bar and checks DrawableCache, and the network
 * is used only on a cache miss. onPostExecute stores a fresh download in DrawableCache, otherwise
 * uses the cached drawable or the noimage resource. It applies the result only if the view's tag
 * still equals the URL captured in the constructor.
 */
package com.ixnovio.chat;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class DrawableLoadTask extends AsyncTask<Void, Void, Drawable> {

	private String url;
	private String tag;
	private Drawable cachedDrawable;
	final ChatListAdapter adapter;
	private ImageView imageView;
	private ProgressBar progressBar;
	
	public DrawableLoadTask(ChatListAdapter adapter, ImageView iv, ProgressBar pb, String url) {
		this.adapter = adapter;
		this.imageView = iv;
		this.progressBar = pb;
		this.url = url;
		this.tag = imageView.getTag().toString();
		this.cachedDrawable = null;
	}
	
	protected Drawable loadDrawable(Void... args) {
		// Shares the adapter-context lock with BitmapLoadTask, so icon and photo downloads for one
		// adapter run one after another.
		synchronized (adapter.context) {
			Drawable d = null;
			if (cachedDrawable == null) {
				if (url.length() > 0) {
					try {
						URL u = new URL(url);
					    // open a connection with the URL.
					    HttpURLConnection conn = (HttpURLConnection) u.openConnection();
					    conn.setRequestMethod("GET");
					    conn.connect();
					    InputStream is = conn.getInputStream();
					    d = Drawable.createFromStream(is, "a");
					    is.close();
					} catch (Exception e) {}
				}
			}
			return d;
		}
	}
	
	protected void showDrawable(Drawable dw) {
		int dp = 72;
		Drawable drawable;
		if (dw != null) {
			// The bounds are raw pixels, not density-scaled, and the same 72 is used for the
			// noimage fallback.
			dw.setBounds(0, 0, dp, dp);
			drawable = dw;
			DrawableCache.put(url, drawable);
		} else {
			if (cachedDrawable != null) {
				drawable = cachedDrawable;
			} else {
				BitmapDrawable bmp = new BitmapDrawable(BitmapFactory.decodeResource(adapter.context.getResources(), R.drawable.noimage));
				bmp.setBounds(0,  0, dp, dp);
				drawable = bmp;
			}
		}
		// When the tag no longer matches, the row has been reused and the view is left untouched,
		// including its visible progress bar.
		if (tag.equals(imageView.getTag())) {
			imageView.setImageDrawable(drawable);
			progressBar.setVisibility(View.GONE);
		    imageView.setVisibility(View.VISIBLE);
		}		
	}
	
	protected Drawable doInBackground(Void... args) {
		return loadDrawable(args);
	}

	protected void onPostExecute(Drawable dw) {
		showDrawable(dw);
	}

	protected void onPreExecute() {
		progressBar.setVisibility(View.VISIBLE);
		imageView.setVisibility(View.GONE);
		cachedDrawable = DrawableCache.getDrawable(url);
	}
}

/*
 * Loads one row's thumbnail in the background and swaps it in for the progress spinner.
 * onPreExecute shows the spinner and looks the URL up in DrawableCache. doInBackground downloads
 * only when nothing was cached. onPostExecute picks the downloaded, cached or placeholder image
 * and shows it only if the ImageView still belongs to the same row.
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

class ImageLoadTask extends AsyncTask<Void, Void, Drawable> {

	final UserListAdapter adapter;
	
	public ImageLoadTask(final UserListAdapter adapterArg, final ImageView imageView, final ProgressBar progBar, final String url) {
		super();
		this.adapter = adapterArg;
		this.imageView = imageView;
		this.progressBar = progBar;
		this.url = url;
		// The tag is the image URL that the adapter set just before creating this task. It is
		// captured now so that later recycling of the view can be detected.
		this.tag = this.imageView.getTag().toString();
		this.cache = null;
	}

	private ImageView imageView;
	private ProgressBar progressBar;
	private String url;
	private Drawable cache;
	private String tag;

	protected Drawable loadImage(final Void... param) {
		// All tasks created by the same adapter lock on its context, so their downloads run one at
		// a time.
		synchronized (this.adapter.context) {
			Drawable icon = null;
			if (this.cache == null && this.url.length() > 0) {
				try {
					URL imageUrl = new URL(this.url);
					HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
					conn.setRequestMethod("GET");
					conn.connect();
					InputStream in = conn.getInputStream();
					icon = Drawable.createFromStream(in, "a");
					in.close();
				} catch (Exception e) {
					icon = null;
				}
			}
			return icon;
		}
	}

	protected void showImage(Drawable icon) {
		if (icon != null) {	
			// A fresh download is sized to 72 by 72 and stored in the cache, so later rows with
			// this URL skip the download.
			icon.setBounds(0, 0, 72, 72);
			DrawableCache.put(this.url, icon);
		} else if (this.cache != null) {
			icon = this.cache;
		} else {
			icon = new BitmapDrawable(BitmapFactory.decodeResource(adapter.context.getResources(), R.drawable.noimage));
			icon.setBounds(0, 0, 72, 72);
		}
		// only update the view if it was not recycled for another item meanwhile
		if (this.tag.equals(this.imageView.getTag())) {
			this.imageView.setImageDrawable(icon);
			this.progressBar.setVisibility(View.GONE);	
			this.imageView.setVisibility(View.VISIBLE);	
		}
	}

	@Override
	protected Drawable doInBackground(Void... arg0) {
		return loadImage(arg0);
	}

	@Override
	protected void onPostExecute(Drawable result) {
		showImage(result);
	}

	@Override
	protected void onPreExecute() {
		this.progressBar.setVisibility(View.VISIBLE);	
		this.imageView.setVisibility(View.GONE);	
		this.cache = DrawableCache.getDrawable(this.url);
	}
}

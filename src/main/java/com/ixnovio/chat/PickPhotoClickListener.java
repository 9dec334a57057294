/*
 * Clears the photo preview, then opens the system image picker. The picked image is returned to
 * the ChatPanel activity with request code 0.
 */
package com.ixnovio.chat;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

class PickPhotoClickListener implements OnClickListener {

	final ChatPanel panel;

	/**
	 * @param chatPanel
	 */
	PickPhotoClickListener(ChatPanel chatPanel) {
		panel = chatPanel;
	}

	public void onClick(View v) {
		ImageView imageView = (ImageView)panel.findViewById(R.id.CPphotomessage);
		imageView.setImageBitmap(null);
		
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		panel.startActivityForResult(intent, 0);
	}
}

/*
 * Click handler in the web viewer screen that finishes that activity, which closes the page.
 */
package com.ixnovio.chat;

import android.view.View;
import android.view.View.OnClickListener;

class CloseClickListener implements OnClickListener {

	final WebViewer viewer;

	CloseClickListener(final WebViewer viewArg) {
		this.viewer = viewArg;
	}

	@Override
	public void onClick(View v) {
		viewer.finish();
	}
}

/*
 * Stops auto scrolling once the user drags the chat list by touch, by zeroing panel.retryCount,
 * which the scroll loop checks. Flings, idle state and scroll positions are ignored.
 */
package com.ixnovio.chat;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

class MessageListScrollListener implements OnScrollListener {

	final ChatPanel panel;

	/**
	 * @param chatPanel
	 */
	MessageListScrollListener(ChatPanel chatPanel) {
		panel = chatPanel;
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			// 操作されているとき、自動スクロールを止める
			panel.retryCount = 0;
		}
	}

}

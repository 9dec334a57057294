/*
 * Scrolls the chat list to its last row and reposts panel.refreshTask after 500 ms while
 * panel.retryCount is positive, lowering the count by one on every run.
 */
package com.ixnovio.chat;

class AutoScroller implements Runnable{

    /**
	 * @param chatPanel
	 */
	AutoScroller(ChatPanel chatPanel) {
		panel = chatPanel;
	}

	final ChatPanel panel;


	public void run() {
		if (panel.retryCount > 0) {
	    		panel.listView.setSelection(panel.adapter.getCount());
			panel.handler.postDelayed(panel.refreshTask, 500);
		}
		panel.retryCount--;
	}
}

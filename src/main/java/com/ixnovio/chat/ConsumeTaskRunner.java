/*
 * Starts a new ConsumeTask on every run, because an AsyncTask executes only once.
 */
package com.ixnovio.chat;

class ConsumeTaskRunner implements Runnable {

	final MainPanel panel;
	
	ConsumeTaskRunner(MainPanel panel) {
		this.panel = panel;
	}

	@Override
	public void run() {
		new ConsumeTask(panel).execute();
	}
}

/*
 * Keeps panel.billingService in step with the bound service. It is set from the binder on connect
 * and cleared to null on disconnect, which makes ConsumeTask return -102 and retry.
 */
package com.ixnovio.chat;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class InAppServiceConnection implements ServiceConnection {
	
	final MainPanel panel;
	
	InAppServiceConnection(MainPanel panel) {
		this.panel = panel;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		panel.billingService = com.a.a.a.b.a(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    	panel.billingService = null;
    }
}

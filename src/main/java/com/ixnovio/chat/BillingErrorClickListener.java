/*
 * Handles the button on BuyPointTask's billing error alert; its click runs no code, so only the
 * AlertDialog's own dismissal happens.
 */
package com.ixnovio.chat;

import android.content.DialogInterface;

class BillingErrorClickListener implements DialogInterface.OnClickListener{

	final BuyPointTask task;
	
	BillingErrorClickListener(BuyPointTask task){
		
		super();
		
		this.task = task;
	}
	
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		
	}

}

/*
 * Runs the service's registration post off the main thread, then turns the HTTP status into an
 * error toast back on the main thread when needed.
 */
package com.ixnovio.chat;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.List;

import org.apache.http.HttpResponse;

/**
 * Sends the GCM registration state through the service in the background and toasts an error
 * unless the reply is 2xx.
 */
public class RegistrationReportTask extends AsyncTask<Void, Void, Integer> {

	final private GCMIntentService service;
	private List list;
	
	public RegistrationReportTask(GCMIntentService svc, List lt) {
		super();
		service = svc;
		list= lt;
	}
	
	protected Integer sendRequest(Void... args) {
		HttpResponse response;
		// Stays 0 when postRegistrationId returns null, so a missing response counts as an error.
		int statusCode = 0;
		response = service.postRegistrationId(list);
		if (response != null) {
			statusCode = response.getStatusLine().getStatusCode();
		}
		return statusCode;
	}
	
	protected void reportStatus(Integer code) {
		Context oContext = service.getApplicationContext();
		// Integer division keeps only the hundreds digit: 204 gives 2 and no toast, while 404
		// gives 4 and 0 gives 0, both showing am_servererr.
		if (code / 100 != 2) {//error
			CharSequence text = oContext.getText(R.string.am_servererr);
			int duration = Toast.LENGTH_SHORT;
			Toast toast = Toast.makeText(oContext, text, duration);
			toast.show();
		}
	}
	
	@Override
	protected Integer doInBackground(Void... parms) {
		return sendRequest(parms);
	}

	@Override
	protected void onPostExecute(Integer rc) {
		reportStatus(rc);
	}

}

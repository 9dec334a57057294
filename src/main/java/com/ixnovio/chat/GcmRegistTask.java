/*
 * Posts a registration request through the GCMRegist activity's sendRequest on a background
 * thread, and keeps the response and its body in fields. On the UI thread, showResult turns them
 * into one of these outcomes: a toast, a form reveal, a dialog, or moving on to UserList. The
 * response and body fields are written in the background and read only after onPostExecute.
 * alterSite is filled just before the alternate-site dialog appears, and its "yes" listener reads
 * it back.
 */
package com.ixnovio.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

import com.google.android.gcm.GCMRegistrar;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

public class GcmRegistTask extends AsyncTask<Void, Void, Integer> {
	final GCMRegist registActivity;
	private List params;
	private HttpResponse response = null;
	private String body = "(noresponse)";
	/**
	 * Address taken from the third tab-separated field of an ALTERSITE reply.
	 */
	String alterSite = "";

	public GcmRegistTask(GCMRegist parent, List params) {
		registActivity = parent;
		this.params = params;
	}

	/**
	 * Always returns 0, which showResult ignores.
	 */
	protected Integer requestRegistration(Void... dummy) {
		response = registActivity.sendRequest(params);
		// The body is read here, off the UI thread.
		if (response != null) {
			try {
				body = EntityUtils.toString(response.getEntity());
			} catch (ParseException e1) {
			} catch (IOException e1) {
			}
		}
		return 0;
	}

	protected void showResult(Integer intresult) {
		Context context = registActivity.getApplicationContext();
		if (response != null) {
			Integer httpStatus = response.getStatusLine().getStatusCode();
			// A status outside 200 to 299 only shows a toast ending in ":" and the code, e.g.
			// ":503", and the activity stays open.
			if (httpStatus / 100 != 2) {
				Toast toast = Toast.makeText(context,
						context.getText(R.string.am_servererr) + ":" + httpStatus.toString(),
						Toast.LENGTH_SHORT);
				toast.show();
			} else {
				// Stays as "(noresponse)" if reading the body failed, and then falls through to
				// the generic error dialog.
				// Replies are compared without regard to case, so "success" also matches.
				if (body.compareToIgnoreCase("SUCCESS") == 0) {
					// On success it registers with GCM, opens UserList and finishes, so the back
					// key does not return here.
					GCMRegistrar.register(registActivity.getApplicationContext(), "YOUR_GCM_SENDER_ID");
					Intent i = new Intent(registActivity.getBaseContext(), UserList.class);
					registActivity.startActivity(i);
					registActivity.finish();
				} else if (body.compareToIgnoreCase("NOREGIST") == 0) {
					// NOREGIST reveals both registration form sections and removes the main
					// layout's background.
					LinearLayout formlayout = (LinearLayout) registActivity.findViewById(R.id.reg_form);
					formlayout.setVisibility(View.VISIBLE);
					formlayout = (LinearLayout) registActivity.findViewById(R.id.reg_form_2);
					formlayout.setVisibility(View.VISIBLE);
					LinearLayout content = (LinearLayout) registActivity.findViewById(R.id.gcmregist_main);
					content.setBackgroundDrawable(null);
				} else if (body.compareToIgnoreCase("DISAPPROVAL") == 0) {
					new AlertDialog.Builder(registActivity)
							.setMessage(R.string.am_applicationdisapproved)
							.setPositiveButton(R.string.btn_end, new FinishActivityListener(this))
							.show();
				} else {
					// Any other reply is split on tabs. "ALTERSITE<tab>message<tab>address" needs
					// at least three fields; it shows the message and offers to open the address.
					// Everything else gets the generic error dialog.
					String res[] = body.split("\t");
					if ((res.length > 2) && (res[0].compareToIgnoreCase("ALTERSITE") == 0)) {
						alterSite = res[2];
						new AlertDialog.Builder(registActivity)
							.setMessage(res[1])
							.setPositiveButton(R.string.btn_yes, new OpenAlterSiteListener(this))
							.setNegativeButton(R.string.btn_no, new FinishOnNegativeListener(this))
							.show();
					} else {
						new AlertDialog.Builder(registActivity)
								.setMessage(R.string.am_applicationerror)
								.setPositiveButton(R.string.btn_end, new FinishOnErrorListener(this))
								.show();
					}
				}
			}
		} else {
			// With no response at all, only a toast appears.
			Toast toast = Toast.makeText(context,
					context.getText(R.string.am_servernoresponse),
					Toast.LENGTH_SHORT);
			toast.show();
		}
	}


	@Override
	protected void onPreExecute() { }

	protected Integer doInBackground(Void... arg0) {
		return requestRegistration(arg0);
	}

	@Override
	protected void onPostExecute(Integer result) {
		showResult(result);
	}


}

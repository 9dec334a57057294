/*
 * Posts the registration form off the UI thread through GCMRegist.postRegistration and reports the
 * HTTP status back on the UI thread. A 2xx status toasts success, opens MainPanel and finishes the
 * registration activity; any other value, including 0 for no response, toasts a server error with
 * the code appended.
 */
package com.ixnovio.chat;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.List;

import org.apache.http.HttpResponse;

public class RegisterTask extends AsyncTask<Void, Void, Integer> {
	final GCMRegist regist;
	
	private List formData;
	public RegisterTask(GCMRegist regist, List formData) {
		super();
		this.regist = regist;
		this.formData = formData;
	}
	
	protected Integer doInBackground(Void... params) {
		return requestRegistration(params);
	}
    protected Integer requestRegistration(Void... params) {
		HttpResponse httpResponse = regist.postRegistration(formData);
		// A null response becomes 0, which showResult treats as an error.
		return (httpResponse != null)? httpResponse.getStatusLine().getStatusCode() : 0;
    }
    protected void onPostExecute(Integer result) {
    	showResult(result);
    }
    protected void onPreExecute() { }
    protected void showResult(Integer result) {
    	Context ctx = regist.getApplicationContext();
		// Integer division gives the status class: 201 gives 2 and succeeds, while 302 gives 3 and
		// 0 gives 0, both reported as errors.
		int resultClass = result.intValue() / 100;
		if (resultClass != 2) {
			Toast.makeText(regist.getApplicationContext(),
					       ctx.getText(R.string.am_servererr) + ":" + result.toString(),
					       Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(regist.getApplicationContext(),
					       ctx.getText(R.string.am_registcomplete),
					       Toast.LENGTH_LONG).show();
			Intent i = new Intent(regist.getBaseContext(), MainPanel.class);
			regist.startActivity(i);
			regist.finish();
		}
    }
}

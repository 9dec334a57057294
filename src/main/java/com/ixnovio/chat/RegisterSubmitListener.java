/*
 * Checks the registration form of GCMRegist field by field and stops at the first failure with a
 * short toast for that error. Trimmed text is written back into each text field, so what is sent
 * matches what is shown. When all checks pass, the values are gathered as name-value pairs with a
 * device hash, a stored referrer and a Tokyo-time timestamp, and handed to RegisterTask, which
 * posts them off the UI thread.
 */
package com.ixnovio.chat;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.message.BasicNameValuePair;

class RegisterSubmitListener implements View.OnClickListener {
	final GCMRegist regist;
	
	RegisterSubmitListener(GCMRegist regist) {
		this.regist = regist;
	}
	public void onClick(View view) {
		// ニックネームのチェック。文字列なのでエンコードは後で行う
		EditText nickname = (EditText)regist.findViewById(R.id.reg_nickname);
		// Leading and trailing spaces are cut before checking, so a name of only spaces counts as
		// empty.
		String  nick = nickname.getText().toString().trim();
		if (nick.length() <= 0) {
	    	Toast.makeText(regist.getApplicationContext(),
		    		       regist.getText(R.string.regerr_nickname),
		    		       Toast.LENGTH_SHORT).show();
	    	return;
		}
		
		// The 15-character limit applies to the trimmed text; a 16-character name is rejected.
		if (nick.length() > 15) {
	    	Toast.makeText(regist.getApplicationContext(),
		    		       regist.getText(R.string.regerr_nicktoolong),
		    		       Toast.LENGTH_SHORT).show();
	    	return;
		}
		
		// ニックネームのトリムのための設定
		nickname.setText(nick);
		
		// 性別のチェック
		RadioGroup sex = (RadioGroup)regist.findViewById(R.id.reg_sex);
    	String sexstr = "";
    	// radio1 maps to "0" and radio2 to "1"; with no button checked the id matches neither,
    	// sexstr stays empty and the check below stops submission.
    	switch (sex.getCheckedRadioButtonId()) {
    		case R.id.radio1 : sexstr = "0"; break;
    		case R.id.radio2 : sexstr = "1"; break;
    		default : break;
    	}
		if (sexstr.length() <= 0) {
	    	Toast.makeText(regist.getApplicationContext(),
		    		       regist.getText(R.string.regerr_sex),
		    		       Toast.LENGTH_SHORT).show();
	    	return;
		}
		
		// お住まいのチェック
		Spinner regn = (Spinner)regist.findViewById(R.id.reg_regn);
		// Long.MIN_VALUE is AdapterView.INVALID_ROW_ID, which the spinner reports when nothing is
		// selected.
		if (regn.getSelectedItemId() == (Long.MIN_VALUE)) {
	    	Toast.makeText(regist.getApplicationContext(),
		    		       regist.getText(R.string.regerr_regn),
		    		       Toast.LENGTH_SHORT).show();
	    	return;
		}
    	// The id is narrowed to int and later sent as "pref"; any id below 1, such as 0, is
    	// refused.
    	Integer regionin = (int)regn.getSelectedItemId();
		if (regionin.intValue() < 1) {
	    	Toast.makeText(regist.getApplicationContext(),
		    		       regist.getText(R.string.regerr_regn),
		    		       Toast.LENGTH_SHORT).show();
	    	return;
		}
		
		// 生年月日チェック
		DatePicker bday = (DatePicker)regist.findViewById(R.id.reg_birthday);
		Integer year = bday.getYear();
		// DatePicker months run from 0 to 11, as Calendar.MONTH does, so the two compare directly;
		// today's date uses the device's default time zone.
		Integer month = bday.getMonth();
		Integer day = bday.getDayOfMonth();

		Calendar cal = Calendar.getInstance();
		Integer calY = cal.get(Calendar.YEAR);
		Integer calM = cal.get(Calendar.MONTH);
		Integer calD = cal.get(Calendar.DAY_OF_MONTH);
		
		// 18才を満たすかのチェック
		if (calY - year.intValue() < 18) {
	    	Toast.makeText(regist.getApplicationContext(),
		    		       regist.getText(R.string.regerr_less18),
		    		       Toast.LENGTH_SHORT).show();
	    	return;
		} else if (calY - year.intValue() == 18) {
				if (calM - month.intValue() < 0) {
			    	Toast.makeText(regist.getApplicationContext(),
				    		       regist.getText(R.string.regerr_less18),
				    		       Toast.LENGTH_SHORT).show();
				    	return;
				}
				if (calM - month.intValue() == 0 && calD - day.intValue() < 0) {
			    	Toast.makeText(regist.getApplicationContext(),
				    		       regist.getText(R.string.regerr_less18),
				    		       Toast.LENGTH_SHORT).show();
				    	return;
				}
		// 99才を超えるかのチェック
		} else {
			// Year differences above 100 are rejected. At exactly 100, the month and day decide:
			// one whose 100th birthday has come is rejected.
			if (calY - year.intValue() > 100) {
		    	Toast.makeText(regist.getApplicationContext(),
			    		       regist.getText(R.string.regerr_badbirthday),
			    		       Toast.LENGTH_SHORT).show();
		    	return;
			} else if (calY - year.intValue() == 100) {
				if (calM - month.intValue() > 0) {
			    	Toast.makeText(regist.getApplicationContext(),
				    		       regist.getText(R.string.regerr_badbirthday),
				    		       Toast.LENGTH_SHORT).show();
				    	return;
				}
				if (calM - month.intValue() == 0 && calD - day.intValue() >= 0) {
			    	Toast.makeText(regist.getApplicationContext(),
				    		       regist.getText(R.string.regerr_badbirthday),
				    		       Toast.LENGTH_SHORT).show();
				    	return;
				}
			}
		}
		// The month becomes 1-based only for the string, after every comparison; no zero padding
		// is added, so month index 0 and day 5 end in "-1-5".
		month = month + 1;
		String birthdaystr = year.toString() + "-" + month.toString() + "-" + day.toString();
		
		// 自己紹介のチェック。文字列なのでエンコードの設定は後で行う
		EditText selfintro = (EditText)regist.findViewById(R.id.reg_selfintro);
		String siintro = selfintro.getText().toString().trim();
		// The introduction must be non-blank after trimming and at most 150 characters.
		if (siintro.length() <= 0) {
	    	Toast.makeText(regist.getApplicationContext(),
		    		       regist.getText(R.string.regerr_selfintro),
		    		       Toast.LENGTH_SHORT).show();
	    	return;
		}
		if (siintro.length() > 150) {
	    	Toast.makeText(regist.getApplicationContext(),
		    		       regist.getText(R.string.regerr_selftoolong),
		    		       Toast.LENGTH_SHORT).show();
	    	return;
		}
		
		// 自己紹介のトリムのための設定
		selfintro.setText(siintro);
		
		// 紹介コードのチェック
		EditText  invitercode = (EditText)regist.findViewById(R.id.reg_invitercode);
		String  invtrcd = invitercode.getText().toString().trim();
		// The inviter code is optional: an empty value passes both checks, since the pattern's *
		// allows zero characters; only lowercase ASCII letters and digits are accepted.
		if (invtrcd.length() > 10) {
	    	Toast.makeText(regist.getApplicationContext(),
		    		       regist.getText(R.string.regerr_ictoolong),
		    		       Toast.LENGTH_SHORT).show();
	    	return;
		}
		if (!invtrcd.matches("^[0-9a-z]*$")) {
	    	Toast.makeText(regist.getApplicationContext(),
		    		       regist.getText(R.string.regerr_icnoalnum),
		    		       Toast.LENGTH_SHORT).show();
	    	return;
						
		}
		
		// 紹介コードのトリムのための設定
		invitercode.setText(invtrcd);
		
		// ここまでの入力に問題なければ、送信を試みる。入力値はURLエンコードする
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(regist.getApplicationContext());

		// 登録日時の生成
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
		// regdate is formatted in Asia/Tokyo time whatever the device zone is, as 12 digits down
		// to the minute.
		sdf.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
				
		List formData = new ArrayList();
		formData.add(new BasicNameValuePair("gcmid", "0000"));
		formData.add(new BasicNameValuePair("hss", DeviceHash.getDeviceHash(regist.getApplicationContext())));
		// Nickname, introduction and inviter code are read back from their views after setText, so
		// the trimmed values are sent.
		formData.add(new BasicNameValuePair("nickname", nickname.getText().toString()));
		formData.add(new BasicNameValuePair("sex", sexstr));
		formData.add(new BasicNameValuePair("pref", regionin.toString()));
		formData.add(new BasicNameValuePair("birthday", birthdaystr));
		formData.add(new BasicNameValuePair("selfintro", selfintro.getText().toString()));
		formData.add(new BasicNameValuePair("invitercode", invitercode.getText().toString()));
		// An empty string is sent as referrer when no value is stored under that key.
		formData.add(new BasicNameValuePair("referrer", settings.getString("referrer", "")));
		formData.add(new BasicNameValuePair("regdate", sdf.format(new Date())));

		// The HTTP post runs in RegisterTask off the UI thread; this method returns right after
		// starting it.
		RegisterTask task = new RegisterTask(regist, formData);
		task.execute();
	}
}

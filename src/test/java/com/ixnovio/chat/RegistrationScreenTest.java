package com.ixnovio.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RegistrationScreenTest {

	@Before
	public void setUp() {
		Phone.ready();
		Phone.notFirstStart();
	}

	private static AlertDialog pressBack(android.app.Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Job 4: Back asks before leaving; no stays, yes closes. */
	@Test
	public void backAsksBeforeLeaving() {
		GCMRegist regist = Robolectric.buildActivity(GCMRegist.class).setup().get();
		AlertDialog dialog = pressBack(regist);
		assertEquals(regist.getString(R.string.am_finishapplication), Phone.messageOf(dialog));
		Phone.press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(regist.isFinishing());
		Phone.press(pressBack(regist), DialogInterface.BUTTON_POSITIVE);
		assertTrue(regist.isFinishing());
	}
}

package com.ixnovio.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (README): starts the app as a phone does, in Robolectric, against the chat
 * server stand-in, and prints what the screen shows. Not part of the test run; run it with
 * mvn -q test -Dtest=PhoneStart
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneStart {

	@Test
	public void start() throws Exception {
		Phone.ready();
		Phone.server();
		try {
			launch(1);
			// Same application and preferences as start 1, so this shows what a returning start
			// does.
			launch(2);
		} finally {
			Phone.stopServer();
		}
	}

	private static void launch(int count) throws Exception {
		Intent launcher = Phone.app().getPackageManager().getLaunchIntentForPackage(Phone.app().getPackageName());
		// The activity class comes from the launcher intent's component, so the command follows
		// whatever activity the package marks as its launcher.
		Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
		long end = System.currentTimeMillis() + 3000;
		// The condition also turns true once the 3 second deadline passes, so a screen that stays
		// open is printed instead of failing Phone.until's 15 second timeout.
		Phone.until(() -> activity.isFinishing() || System.currentTimeMillis() > end);
		System.out.println("== start " + count + ": " + type.getName());
		print(activity.getWindow().getDecorView(), "");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog can be one an earlier launch already dismissed, so only a dialog still
		// showing is printed.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog: " + shadowOf(dialog).getMessage());
		}
		// The latest toast is not cleared between the two launches, so start 2 may print start 1's
		// toast again.
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		Intent next = Phone.nextActivity();
		if (next != null) {
			// An intent with no component, such as a view intent, is shown by its action and data
			// instead.
			System.out.println("opens next: " + (next.getComponent() != null ? next.getComponent().getClassName()
					: next.getAction() + " " + next.getDataString()));
		}
		System.out.println(activity.isFinishing() ? "the screen closes" : "the screen stays");
	}

	/**
	 * A view that is not VISIBLE is skipped with its whole subtree; a Spinner prints its selected
	 * item and its children are not walked. Indent is passed on unchanged, so the output stays
	 * flat.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof Spinner) {
			System.out.println(indent + "[Spinner] " + ((Spinner) view).getSelectedItem());
			return;
		}
		if (view instanceof TextView) {
			System.out.println(indent + "[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}

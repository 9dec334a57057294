package com.ixnovio.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import chatserver.ChatServer;

import com.android.vending.billing.InAppBillingStandIn;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The device's part of a phone, set as a phone has it: a ready SIM with a serial number, Google's
 * services framework for GCM, and the billing stand-in bound for the billing service's intent.
 */
final class Phone {

	static final String SIM_SERIAL = "8981100000000000001";

	private static ChatServer server;

	private Phone() {
	}

	/** The chat server stand-in on the app's port, emptied. */
	static ChatServer server() {
		try {
			if (server == null) {
				server = new ChatServer().start(ChatServer.PORT);
			}
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		server.reset();
		return server;
	}

	/** Stops the stand-in: the app's requests then get no answer. */
	static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Stops the stand-in and answers every request on its port with this status and body. */
	static com.sun.net.httpserver.HttpServer answering(int status, String body) throws java.io.IOException {
		stopServer();
		com.sun.net.httpserver.HttpServer fake = com.sun.net.httpserver.HttpServer.create(
				new java.net.InetSocketAddress("127.0.0.1", ChatServer.PORT), 0);
		fake.createContext("/", ex -> {
			byte[] bytes = body.getBytes(java.nio.charset.StandardCharsets.UTF_8);
			ex.sendResponseHeaders(status, bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		fake.start();
		return fake;
	}

	/** This phone's user, registered on the server. */
	static ChatServer.User registered() {
		return server.register(hash(), "Me", "0", 13, "1990-5-15", "Hello from me");
	}

	static String hash() {
		return DeviceHash.getDeviceHash(app());
	}

	static Intent nextActivity() {
		return shadowOf(app()).getNextStartedActivity();
	}

	static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static InAppBillingStandIn ready() {
		Application app = app();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(tm).setSimSerialNumber(SIM_SERIAL);
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		shadowOf(app.getPackageManager()).installPackage(gsf);
		InAppBillingStandIn billing = new InAppBillingStandIn(app);
		org.robolectric.Robolectric.setupContentProvider(Gallery.class, "media");
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), billing);
		return billing;
	}

	/** As after the first start: the conversion page has been shown once. */
	static void notFirstStart() {
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("com.ixnovio.apl2", true).commit();
	}

	/** Runs the main looper while background work finishes, until the condition holds. */
	static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static String messageOf(android.app.AlertDialog dialog) {
		return org.robolectric.Shadows.shadowOf(dialog).getMessage().toString();
	}

	/** Presses a dialog button and lets its listener run. */
	static void press(android.app.AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A small real picture, as a PNG file's bytes. */
	static byte[] png() {
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366CC);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** The phone's gallery: the picture it hands back is a content URI whose DATA column names a file. */
	public static class Gallery extends android.content.ContentProvider {
		static String picked;

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] columns, String selection, String[] args, String order) {
			android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[] { android.provider.MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { picked });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(android.net.Uri uri) {
			return "image/*";
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(android.net.Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Picks the file in the gallery: the result that the picker hands back. */
	static Intent pick(java.io.File file) {
		Gallery.picked = file.getAbsolutePath();
		return new Intent().setData(android.net.Uri.parse("content://media/external/images/media/1"));
	}

	/** A picture file, a JPEG whose EXIF says to turn it by 90 degrees. */
	static java.io.File photoFile() throws java.io.IOException {
		java.io.File file = java.io.File.createTempFile("photo", ".jpg");
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFFCC6633);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
			bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
		android.media.ExifInterface exif = new android.media.ExifInterface(file.getAbsolutePath());
		exif.setAttribute(android.media.ExifInterface.TAG_ORIENTATION, "" + android.media.ExifInterface.ORIENTATION_ROTATE_90);
		exif.saveAttributes();
		return file;
	}
}

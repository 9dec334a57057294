package com.ixnovio.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import chatserver.ChatServer;

import com.android.vending.billing.InAppBillingStandIn;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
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
		} catch (IOException e) {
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
	static HttpServer answering(int status, String body) throws IOException {
		stopServer();
		HttpServer fake = HttpServer.create(
				new InetSocketAddress("127.0.0.1", ChatServer.PORT), 0);
		fake.createContext("/", ex -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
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
		Robolectric.setupContentProvider(Gallery.class, "media");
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

	static String messageOf(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/** Presses a dialog button and lets its listener run. */
	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A small real picture, as a PNG file's bytes. */
	static byte[] png() {
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366CC);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** The phone's gallery: the picture it hands back is a content URI whose DATA column names a file. */
	public static class Gallery extends ContentProvider {
		static String picked;

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { picked });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/*";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Picks the file in the gallery (null: an item with no file path): the result that the picker hands back. */
	static Intent pick(File file) {
		Gallery.picked = file == null ? null : file.getAbsolutePath();
		return new Intent().setData(Uri.parse("content://media/external/images/media/1"));
	}

	/** A picture file, a JPEG whose EXIF says to turn it by 90 degrees. */
	static File photoFile() throws IOException {
		File file = File.createTempFile("photo", ".jpg");
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFFCC6633);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ExifInterface exif = new ExifInterface(file.getAbsolutePath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
		exif.saveAttributes();
		return file;
	}
}

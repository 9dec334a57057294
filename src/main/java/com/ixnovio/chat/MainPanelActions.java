/*
 * Groups the main panel's button actions; each one starts a task or another activity from the
 * panel. The chat and user-list actions finish the panel after starting the new activity. The
 * setup and photo-picking actions use startActivityForResult, so their results return to the
 * panel.
 */
package com.ixnovio.chat;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

/* 以下为主面板上的按钮功能 */

public class MainPanelActions {

	final MainPanel panel;

	/**
	 * Used only for the web view's current URL and as the context of the setup intent.
	 */
	MainPanel activity;

	/**
	 * activity must be a MainPanel, or the cast throws.
	 */
	MainPanelActions(MainPanel panel, Activity activity) {
		this.panel = panel;
		this.activity = (MainPanel) activity;
	}

	public void buyPoint(String productId, int points) {

		BuyPointTask task = new BuyPointTask(panel, productId, points);
		task.execute();

	}

	/**
	 * 编辑资料
	 */
	public void editProfile() {

		ProfileFetchTask task = new ProfileFetchTask(panel, panel.getApplicationContext());
		task.execute();

	}

	/**
	 * 编辑设置
	 */
	public void editSetup() {

		Intent i = new Intent(this.activity, MPapprefs.class);
		// Request code 2 marks the setup result in the panel's onActivityResult.
		panel.startActivityForResult(i, 2);
	}

	/**
	 * 聊天面板
	 */
	public void startChat(int uidtarget) {

		Intent i = new Intent();
		i.setClass(panel.getBaseContext(), ChatPanel.class);
		i.putExtra("hss", DeviceHash.getDeviceHash(panel.getApplicationContext()));
		// The target id goes in as a String extra, online is false, and mpurl carries the web
		// view's current URL.
		i.putExtra("uidtarget", Integer.toString(uidtarget));
		i.putExtra("online", false);
		i.putExtra("mpurl", activity.webView.getUrl());
		panel.startActivity(i);
		panel.finish();
	}

	/**
	 * 聊天面板
	 */
	public void startChat(int uidtarget, String nickname) {

		Intent i = new Intent();
		i.setClass(panel.getBaseContext(), ChatPanel.class);
		i.putExtra("hss", DeviceHash.getDeviceHash(panel.getApplicationContext()));
		i.putExtra("uidtarget", Integer.toString(uidtarget));
		i.putExtra("online", false);
		i.putExtra("mpurl", activity.webView.getUrl());
		i.putExtra("nickname", nickname);
		panel.startActivity(i);
		panel.finish();
	}

	/**
	 * 上传照片
	 */
	public void uploadPhoto() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 0 marks the picked image in the panel's onActivityResult.
		panel.startActivityForResult(photoPickerIntent, 0);
	}

	/**
	 * 在线与全体列表
	 */
	public void userList(int isOnline) {
		Intent i = new Intent();
		i.setClass(panel.getBaseContext(), UserList.class);
		// Any nonzero isOnline becomes true; for example, 2 gives true.
		i.putExtra("online", isOnline != 0);
		panel.startActivity(i);
		panel.finish();
	}

}

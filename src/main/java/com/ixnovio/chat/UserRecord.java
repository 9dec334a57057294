package com.ixnovio.chat;

/**
 * One chat message. All fields are strings. The empty constructor uses "0" for id, uidFrom, uidTo,
 * readCount and photoFlag, and "" for sentTime and text.
 */
class UserRecord {
	String id;
	String sentTime;
	String uidFrom;
	String uidTo;
	String readCount;
	String photoFlag;
	String text;
	
	public UserRecord() {
		id = "0";
		sentTime = "";
		uidFrom = "0";
		uidTo = "0";
		readCount = "0";
		photoFlag = "0";
		text = "";
	}
	
	public UserRecord(String id, String sentTime, String uidFrom, String uidTo, String readCount, String photoFlag, String text) {
		this.id = id;
		this.sentTime = sentTime;
		this.uidFrom = uidFrom;
		this.uidTo = uidTo;
		this.readCount = readCount;
		this.photoFlag = photoFlag;
		this.text = text;
	}
}

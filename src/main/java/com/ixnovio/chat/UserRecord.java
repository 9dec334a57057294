package com.ixnovio.chat;

/**
 * All fields are strings. The empty constructor uses "0" for id, status and the flags, and "" for
 * name and note.
 */
class UserRecord {
	String id;
	String name;
	String status;
	String flag1;
	String flag2;
	String flag3;
	String note;
	
	public UserRecord() {
		id = "0";
		name = "";
		status = "0";
		flag1 = "0";
		flag2 = "0";
		flag3 = "0";
		note = "";
	}
	
	public UserRecord(String id, String name, String status, String flag1, String flag2, String flag3, String note) {
		this.id = id;
		this.name = name;
		this.status = status;
		this.flag1 = flag1;
		this.flag2 = flag2;
		this.flag3 = flag3;
		this.note = note;
	}
}

package com.ixnovio.chat;

/**
 * One row of the user list, as UserListLoader reads it from the server's JSON.
 */
class UserItem {
	String id;
	String nickName;
	String photo;
	String pref;
	String sex;
	String age;
	String xRead;
	String display;
	String selfIntro;

	UserItem(String id, String nickName, String photo, String pref, String sex, String age, String xRead, String display, String selfIntro) {
		this.id = id;
		this.nickName = nickName;
		this.photo = photo;
		this.pref = pref;
		this.sex = sex;
		this.age = age;
		this.xRead = xRead;
		this.display = display;
		this.selfIntro = selfIntro;
	}
}

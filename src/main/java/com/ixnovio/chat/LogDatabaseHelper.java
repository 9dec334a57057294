/*
 * Opens the "MPlogdb" SQLite database, version 1. Its consumelog table holds purchase logs that
 * ConsumeTask could not deliver, until a later run resends and deletes them.
 */
package com.ixnovio.chat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LogDatabaseHelper extends SQLiteOpenHelper {

	public LogDatabaseHelper(Context context) {
		super(context, "MPlogdb", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {		
	    // endTransaction in the finally block rolls back the create unless
	    // setTransactionSuccessful was reached.
	    db.beginTransaction();
	    try {
	    	db.execSQL("create table consumelog(_id  integer primary key autoincrement not null, productid text, itempoint integer, itemdetail text, itempurchase text, rescode integer);");
	    	db.setTransactionSuccessful();
	    } finally {
	    	db.endTransaction();
	    }
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}

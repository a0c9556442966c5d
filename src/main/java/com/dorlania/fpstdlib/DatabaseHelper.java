/*
 * Opens a SQLite database whose first creation makes a featuremap table with number, id, state and
 * a feature string of up to 2000 characters. The short constructors default the factory to null
 * and the version to 1.
 */
package com.dorlania.fpstdlib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	private final static int VERSION=1;
	
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);

	}
	
	public DatabaseHelper(Context context, String name) {
		this(context,name,VERSION);
	}
	
	public DatabaseHelper(Context context, String name, int version) {
		this(context, name, null, version);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet; an existing file keeps its old
		// schema.
		String sql = "create table featuremap(num int,id int, state int,feature varchar(2000))";
		db.execSQL(sql);	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}

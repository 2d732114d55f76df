/*
 * Opens contacts.db at version 1 and creates the accounts table when the file is first made.
 * getInstance hands out one shared helper.
 */
package com.privara.module.chat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ContactsDatabaseHelper extends SQLiteOpenHelper {
	
	private static final int DATABASE_VERSION = 1;
	/**
	 * This column order fixes the positional indexes AccountDao reads with, from uid at 0 to
	 * updatetime at 15. Reordering the columns shifts every mapping.
	 */
	private static final String CREATE_TABLE_SQL = "CREATE TABLE accounts (uid INTEGER PRIMARY KEY, nickname TEXT, email TEXT, mobile TEXT, avatar TEXT, birthday TEXT, sex TEXT, summary TEXT, imaccount TEXT NOT NULL, relation TEXT, experience INTEGER, level TEXT, level_max INTEGER, reserve0 INTEGER, reserve1 TEXT, updatetime LONG); ";
	
	private static ContactsDatabaseHelper instance;

	private ContactsDatabaseHelper(Context context) {
		super(context, "contacts.db", null, DATABASE_VERSION);

	}

	/**
	 * Built with the application context, so the cached helper holds no shorter-lived Context.
	 */
	public static ContactsDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ContactsDatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}
	
	/**
	 * 关闭数据库
	 */
	public void closeDatabase() {
		// Clears the static instance after closing, so the next getInstance builds a new helper.
		if (instance != null) {
			try {
				SQLiteDatabase db = instance.getWritableDatabase();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			instance = null;
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}

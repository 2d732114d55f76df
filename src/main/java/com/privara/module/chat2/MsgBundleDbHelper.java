/*
 * Opens, and on first use creates, the per-user database of conversation rows; with the version
 * fixed at 1, onCreate runs once per new file and onUpgrade is never reached.
 */
package com.privara.module.chat2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One database per user ("msgbundles_<uid>"), holding the msg_bundles table in the column order
 * that MessageBundleDao reads by position.
 */
public class MsgBundleDbHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	/**
	 * id INTEGER PRIMARY KEY makes id the 64-bit rowid, so negative private-chat ids and
	 * Integer.MIN_VALUE or MAX_VALUE fit; LONG is no SQLite type name and gets NUMERIC affinity.
	 */
	private static final String CREATE_TABLE_SQL = "CREATE TABLE " + MessageBundleDao.TABLE_NAME + " ("
		+ "id INTEGER PRIMARY KEY," + "type INTEGER NOT NULL," + "title TEXT," + "brief TEXT," + "contact TEXT,"
		+ "timestamp LONG," + "unread INTEGER," + "toppos INTEGER," + "notify INTEGER," + "float INTEGER,"
		+ "icon TEXT," + "chat INTEGER," + "reserve0 TEXT," + "reserve1 INTEGER" + ");";

	public MsgBundleDbHelper(Context context, int uid) {
		// For uid 42 the file is "msgbundles_42"; the null factory means default cursors.
		super(context, "msgbundles_" + uid, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

/*
 * Stores a like flag for each forum in its own SQLite database, one row per fid, with the flag
 * kept inverted: 0 means liked and 1 means not liked. Writes go through one INSERT OR REPLACE
 * statement that is compiled on first use and then reused, so saving an fid again overwrites its
 * flag. The read methods decode the stored value back to true for liked.
 */
package com.privara.tools.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.privara.App;
import com.privara.game.state.UserInfo2;

import java.util.ArrayList;
import java.util.List;

public class ForumDao {
	private final ForumDbHelper dbHelper;
	/**
	 * Compiled lazily by whichever insert method runs first and shared by both for the lifetime of
	 * this instance.
	 */
	private SQLiteStatement insertStatement = null;

	public ForumDao() {
		dbHelper = new ForumDbHelper(App.getInstance());
	}

	public void clearAll() {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		database.execSQL("DELETE FROM forums");
	}

	/**
	 * Uses the info's nickname as the fid and its verified flag as the like flag.
	 */
	public void saveForum(UserInfo2 info) {
		insertForum(info.getNickname(), info.isVerified());
	}

	public void insertForum(String fid, boolean isLike) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		if (insertStatement == null) {
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT OR REPLACE INTO ").append(TABLE_FORUMS)
					.append("(fid, isLike) ").append("VALUES(?,?);\r\n");
			insertStatement = database.compileStatement(sb.toString());
		}
		// Drops the values bound by the previous call before the new ones are bound.
		insertStatement.clearBindings();

		// a liked forum is stored as 0
		insertStatement.bindString(1, fid);
		insertStatement.bindLong(2, isLike ? 0 : 1);

		insertStatement.executeInsert();
	}

	/**
	 * Writes the whole list in one transaction, skipping entries whose nickname is null or empty,
	 * with the same inverted flag encoding.
	 */
	public void insertForums(List<UserInfo2> infos) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		if (insertStatement == null) {
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT OR REPLACE INTO ").append(TABLE_FORUMS)
					.append("(fid, isLike) ").append("VALUES(?,?);\r\n");
			insertStatement = database.compileStatement(sb.toString());
		}
		database.beginTransaction();
		for (UserInfo2 info : infos) {
			if (!TextUtils.isEmpty(info.getNickname())) {
				insertStatement.clearBindings();

				insertStatement.bindString(1, info.getNickname());
				insertStatement.bindLong(2, info.isVerified() ? 0 : 1);

				insertStatement.executeInsert();
			}
		}

		database.setTransactionSuccessful();
		database.endTransaction();
	}

	/**
	 * Returns true only when a row exists and its stored flag is 0, so an unknown fid gives false.
	 * A null fid becomes the text "null" through String.valueOf and is looked up as that key.
	 */
	public boolean isForumLiked(String fid) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		String sql = "SELECT * FROM forums WHERE fid == ?;";
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(fid) });

		boolean result = false;

		if (cursor.moveToFirst()) {
			if (cursor.getInt(cursor.getColumnIndex("isLike")) == 0) {
				result = true;
			}
			cursor.close();
		} else {
			cursor.close();
		}

		return result;
	}

	public List<ForumEntry> getAllForums() {
		List<ForumEntry> list = new ArrayList<ForumEntry>();

		SQLiteDatabase database = dbHelper.getWritableDatabase();
		String sql = "SELECT * FROM forums";
		sql = new StringBuilder(sql).toString();

		Cursor cursor = database.rawQuery(sql, null);

		ForumEntry entry;
		while (cursor.moveToNext()) {
			entry = new ForumEntry();
			// Columns follow the table definition, with fid first and isLike second.
			entry.fid = cursor.getString(0);
			entry.isLike = cursor.getInt(1) == 0;

			list.add(entry);
		}

		cursor.close();
		return list;
	}

	public static class ForumEntry {
		public String fid;
		public boolean isLike;
	}

	/**
	 * Opens the database file "forum_infos" at version 1; onUpgrade does nothing.
	 */
	class ForumDbHelper extends SQLiteOpenHelper {
		public static final int DATABASE_VERSION = 1;

		public ForumDbHelper(Context context) {
			this(context,"forum_infos",null,DATABASE_VERSION);
		}

		public ForumDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_FORUMS)
					.append(" (")
					.append("fid TEXT PRIMARY KEY,")
					.append("isLike INTEGER NOT NULL )")
					.append(";");
			db.execSQL(sb.toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {

		}
	}

	private static final String TABLE_FORUMS = "forums";

}

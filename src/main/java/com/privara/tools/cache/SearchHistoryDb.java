/*
 * Stores search keywords in a local SQLite table, one row per distinct keyword with its save time
 * and a numeric type, and reads them back newest first. Writes go through a lazily compiled insert
 * that replaces any existing row with the same keyword. Reads and deletes build their SQL with the
 * type written into the text. Type 0 means all types in getRecords and deleteByType, but in
 * getRecentKeywords it only matches rows stored with type 0.
 */
package com.privara.tools.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.privara.App;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDb {

	private final SearchDbHelper dbHelper;

	/**
	 * Caps every query at the 20 most recent rows; nothing here trims the table, so older rows
	 * stay stored but are not returned by these queries.
	 */
	private final int maxRecords = 20;

	/**
	 * Compiled on the first saveKeyword call and reused for the life of this object, with its
	 * three parameters rebound on each save.
	 */
	private SQLiteStatement insertStatement = null;

	public SearchHistoryDb() {
		dbHelper = new SearchDbHelper(App.getAppContext());
	}

	/**
	 * Returns up to 20 keywords of exactly the given type, newest first. Column 1 is keyword,
	 * following the id, keyword, time, type order of the created table.
	 */
	public List<String> getRecentKeywords(int type) {
		List<String> histories = new ArrayList<String>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		StringBuilder builder = new StringBuilder();
		builder.append("SELECT * FROM keyword_history ");
		builder.append("WHERE type=" + type);
		builder.append(" ORDER BY time DESC");
		builder.append(" LIMIT " + maxRecords);
		Cursor cursor = db.rawQuery(builder.toString(), null);
		while (cursor.moveToNext()) {
			String keyword = cursor.getString(1);
			histories.add(keyword);
		}
		cursor.close();
		return histories;
	}

	/**
	 * Because keyword is UNIQUE ON CONFLICT REPLACE across all types, saving an existing keyword
	 * deletes the old row and inserts a new one carrying the new time and type. For example,
	 * saving a keyword under type 2 after type 1 leaves it only under type 2.
	 */
	public void saveKeyword(int type, String keyword, long time) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (insertStatement == null) {
			StringBuilder builder = new StringBuilder();
			builder.append("INSERT OR REPLACE INTO keyword_history");
			builder.append("(keyword, time, type) ");
			builder.append("VALUES(?,?,?);\r\n");
			insertStatement = db.compileStatement(builder.toString());
		}
		insertStatement.clearBindings();
		insertStatement.bindString(1, keyword);
		insertStatement.bindLong(2, time);
		insertStatement.bindLong(3, type);
		insertStatement.executeInsert();
	}

	/**
	 * Returns up to 20 records, across all types when type is 0. Only keyword and time are read,
	 * so each returned record keeps type -1.
	 */
	public List<SearchRecord> getRecords(int type) {
		List<SearchRecord> histories = new ArrayList<SearchRecord>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		StringBuilder builder = new StringBuilder();
		if (type == 0) {
			builder.append("SELECT * FROM keyword_history ");
		} else {
			builder.append("SELECT * FROM keyword_history ");
			builder.append("WHERE type=" + type);
		}
		builder.append(" ORDER BY time DESC");
		builder.append(" LIMIT " + maxRecords);
		Cursor cursor = db.rawQuery(builder.toString(), null);
		while (cursor.moveToNext()) {
			SearchRecord record = new SearchRecord();
			record.setKeyword(cursor.getString(1));
			record.setTime(cursor.getLong(2));
			histories.add(record);
		}
		cursor.close();
		return histories;
	}

	/**
	 * Type 0 empties the whole table; any other value deletes only that type's rows.
	 */
	public void deleteByType(int type) {
		String sql;
		if (type == 0) {
			sql = "DELETE FROM keyword_history;";
		} else {
			sql = "DELETE FROM keyword_history " + "WHERE type=" + type + ";";
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(sql);
	}

	/**
	 * Holder for one history row. Its equals compares keywords only, so two records with the same
	 * keyword and different times are equal.
	 */
	public static class SearchRecord {
		private int type = -1;

		private String keyword = null;

		private long time = -1;

		public String getKeyword() {
			return keyword;
		}

		public void setType(int type) {
			this.type = type;
		}

		public void setTime(long time) {
			this.time = time;
		}

		public void setKeyword(String keyword) {
			this.keyword = keyword;
		}

		@Override
		public boolean equals(Object obj) {
			// Returns false when the other record's keyword is null, even if this record's keyword
			// is null too.
			if (obj instanceof SearchRecord) {
				return ((SearchRecord) obj).getKeyword() != null
						&& ((SearchRecord) obj).getKeyword().equals(keyword);
			}
			return false;
		}

		public long getTime() {
			return time;
		}

		public int getType() {
			return type;
		}

	}

	/**
	 * Opens the search_record database file at version 1 and creates the table the first time the
	 * file is made.
	 */
	class SearchDbHelper extends SQLiteOpenHelper {
		public static final int DB_VERSION = 1;

		public SearchDbHelper(Context context) {
			super(context, "search_record", null, DB_VERSION);
		}

		public SearchDbHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		private void createTable(SQLiteDatabase db) {
			StringBuffer sb = new StringBuffer();
			// The unique keyword column is what lets saveKeyword replace duplicates, and the
			// column order fixes the cursor indexes used by the readers above.
			sb.append("CREATE TABLE keyword_history")
					.append("(id INTEGER PRIMARY KEY AUTOINCREMENT, ")
					.append("keyword TEXT UNIQUE ON CONFLICT REPLACE NOT NULL,")
					.append("time LONG,")
					.append("type INTEGER")
					.append(")");
			db.execSQL(sb.toString());
		}

	}
}

/*
 * Keeps saved logins in a SQLite table, one row per id, and returns them newest first. saveHistory
 * writes through an insert statement that is compiled on first use and reused. id is an INTEGER
 * PRIMARY KEY with ON CONFLICT REPLACE and the statement is INSERT OR REPLACE, so saving an id
 * that already exists overwrites that row.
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

public class HistoryDao {
	private final HistoryDbHelper dbHelper;
	private SQLiteStatement insertStatement = null;

	public HistoryDao() {
		dbHelper = new HistoryDbHelper(App.getInstance());
	}

	/**
	 * Returns all rows ordered by time, largest first; an empty table gives an empty list.
	 */
	public List<LoginHistory> getHistory() {
		List<LoginHistory> list = new ArrayList<LoginHistory>();
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		String sql = "SELECT * FROM historys ";
		sql += " ORDER BY time DESC";
		sql = new StringBuilder(sql).toString();

		Cursor cursor = database.rawQuery(sql, null);

		LoginHistory history;

		while (cursor.moveToNext()) {
			final int id = cursor.getInt(0);
			final String password = cursor.getString(1);
			final String account = cursor.getString(2);
			final String nickname = cursor.getString(3);
			final String avatar = cursor.getString(4);
			final long time = cursor.getLong(5);

			history = new LoginHistory();
			history.setId(id);
			history.setPassword(password);
			history.setAccount(account);
			history.setNickname(nickname);
			history.setAvatar(avatar);
			history.setTime(time);

			list.add(history);
		}

		cursor.close();

		return list;
	}

	/**
	 * Every column is NOT NULL and bindString rejects null with an IllegalArgumentException, so
	 * all four text fields must be non-null; the empty-string defaults of LoginHistory satisfy
	 * this. A history whose id was never set is saved under id -1, so two such saves replace each
	 * other.
	 */
	public void saveHistory(LoginHistory history) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		if (insertStatement == null) {
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT OR REPLACE INTO ").append(TABLE_HISTORYS)
					.append("(id, account, password, nickname, avatar, time) ")
					.append("VALUES(?,?,?,?,?,?);\r\n");
			insertStatement = database.compileStatement(sb.toString());
		}
		insertStatement.clearBindings();

		insertStatement.bindLong(1, history.getId());
		insertStatement.bindString(2, history.getPassword());
		insertStatement.bindString(3, history.getAccount());
		insertStatement.bindString(4, history.getNickname());
		insertStatement.bindString(5, history.getAvatar());
		insertStatement.bindLong(6, history.getTime());

		insertStatement.executeInsert();
	}

	/**
	 * Defaults are -1 for id and time and empty strings for the text fields. The five-argument
	 * constructor does not set time, so it stays -1 unless setTime is called before saveHistory.
	 */
	public static class LoginHistory {
		private int id = -1;
		private String account = ""; // 帐号
		private String password = ""; // 密码
		private String nickname = ""; // 用户昵称
		private String avatar = ""; // 头像

		private long time = -1;

		public LoginHistory() {

		}

		public LoginHistory(int id, String account,
				String password, String nickname, String avatar) {
			this.id = id;
			this.account = account;
			this.password = password;
			this.nickname = nickname;
			this.avatar = avatar;
		}

		public int getId() {
			return id;
		}
		
		public void setId(int id) {
			this.id = id;
		}
		
		public void setTime(long time) {
			this.time = time;
		}
		
		public void setAccount(String account) {
			this.account = account;
		}

		public String getAccount() {
			return account;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public String getPassword() {
			return password;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public String getNickname() {
			return nickname;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public String getAvatar() {
			return avatar;
		}

		public long getTime() {
			return time;
		}
	}

	/**
	 * Opens the database file "login_history" at version 1; onUpgrade does nothing.
	 */
	class HistoryDbHelper extends SQLiteOpenHelper {
		public static final int DATABASE_VERSION = 1;

		public HistoryDbHelper(Context context) {
			this(context,"login_history",null,DATABASE_VERSION);
		}

		public HistoryDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		private void createTables(SQLiteDatabase db) {
			// id INTEGER PRIMARY KEY makes id the rowid, and ON CONFLICT REPLACE makes a duplicate
			// id replace the old row even for a plain INSERT. time LONG gets NUMERIC affinity.
			String sql = "CREATE TABLE " + TABLE_HISTORYS
					+ "(" + "id INTEGER PRIMARY KEY ON CONFLICT REPLACE"
					+ ", " + "account TEXT" + " NOT NULL"
					+ "," + "password TEXT" + " NOT NULL"
					+ "," + "nickname TEXT" + " NOT NULL"
					+ "," + "avatar TEXT" + " NOT NULL"
					+ "," + "time LONG" + " NOT NULL"
					+ ")";
			db.execSQL(sql);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createTables(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			
		}
	}

	private static final String TABLE_HISTORYS = "historys";

}

package com.privara.module.chat2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes system_messages in the "PushMsgs" database. Readers map by position: id, title,
 * content, linkType, link, istop, ispush, time, status, type, user. This is the column order of
 * CREATE_TABLE_SQL.
 */
public class SystemMessageDao {
	private final SystemMessageDbHelper dbHelper;
	private static final String TABLE_NAME = "system_messages";
	private static final String COLUMN_ID = "id";
	private static final String COLUMN_TITLE = "title";
	private static final String COLUMN_CONTENT = "content";
	private static final String COLUMN_LINK_TYPE = "linkType";
	private static final String COLUMN_LINK = "link";
	private static final String COLUMN_ISTOP = "istop";
	private static final String COLUMN_ISPUSH = "ispush";
	private static final String COLUMN_TIME = "time";
	private static final String COLUMN_STATUS = "status";
	private static final String COLUMN_TYPE = "type";
	private static final String COLUMN_USER = "user";

	public SystemMessageDao(Context context) {
		dbHelper = new SystemMessageDbHelper(context);
	}

	/**
	 * Returns the first row whose time equals the given milliseconds exactly, or null. Query
	 * errors are printed and give null.
	 */
	public SystemMessage findByTime(long time) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		SystemMessage msg = null;
		try {
			Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_TIME + "=" + time, null);
			if (cursor.moveToNext()) {
				msg = new SystemMessage();
				msg.setId(cursor.getInt(0));
				msg.setTitle(cursor.getString(1));
				msg.setContent(cursor.getString(2));
				msg.setLinkType(cursor.getInt(3));
				msg.setLink(cursor.getString(4));
				msg.setIstop(cursor.getInt(5) == 0);
				msg.setIspush(cursor.getInt(6) == 0);
				msg.setTime(cursor.getLong(7));
				msg.setStatus(cursor.getInt(8));
				msg.setType(cursor.getInt(9));
				msg.setUser(cursor.getInt(10));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * Returns this uid's rows together with rows for all users (user -1). The quoted uid, for
	 * example '123', is compared as a number because the user column has INTEGER affinity.
	 */
	public List<SystemMessage> findByUser(int uid) {
		List<SystemMessage> msgs = new ArrayList<SystemMessage>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT * FROM ");
		sql.append(TABLE_NAME);
		sql.append(" WHERE ");
		sql.append(COLUMN_USER);
		sql.append("='");
		sql.append(uid);
		sql.append("' OR ");
		sql.append(COLUMN_USER);
		sql.append("='-1'");
		Cursor cursor = db.rawQuery(sql.toString(), null);
		while (cursor.moveToNext()) {
			SystemMessage msg = new SystemMessage();
			msg.setId(cursor.getInt(0));
			msg.setTitle(cursor.getString(1));
			msg.setContent(cursor.getString(2));
			msg.setLinkType(cursor.getInt(3));
			msg.setLink(cursor.getString(4));
			msg.setIstop(cursor.getInt(5) == 0);
			msg.setIspush(cursor.getInt(6) == 0);
			msg.setTime(cursor.getLong(7));
			msg.setStatus(cursor.getInt(8));
			msg.setType(cursor.getInt(9));
			msg.setUser(cursor.getInt(10));
			msgs.add(msg);
		}
		cursor.close();
		return msgs;
	}

	/**
	 * OR IGNORE leaves the row unchanged on a constraint conflict instead of failing. An id with
	 * no row changes nothing.
	 */
	public void updateStatus(int id, int status) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE OR IGNORE ");
		sql.append(TABLE_NAME);
		sql.append(" SET " + COLUMN_STATUS + "=");
		sql.append(status);
		sql.append(" WHERE " + COLUMN_ID + "=");
		sql.append(id);
		sql.append(";\r\n");
		db.execSQL(sql.toString());
	}

	/**
	 * The id is left out, so AUTOINCREMENT assigns a new one. Every call therefore adds a row,
	 * even for a message already stored. String.valueOf turns a null title, content or link into
	 * the text "null", so the NOT NULL columns do not reject it.
	 */
	public void insert(SystemMessage msg) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT OR REPLACE INTO ");
		sql.append(TABLE_NAME);
		sql.append("(" + COLUMN_TITLE + ", " + COLUMN_CONTENT + ", " + COLUMN_LINK_TYPE + ", " + COLUMN_LINK + " ," + COLUMN_ISTOP + " ," + COLUMN_ISPUSH + ", "
			+ COLUMN_TIME + ", " + COLUMN_STATUS + ", " + COLUMN_TYPE + ", " + COLUMN_USER + ") ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?);\r\n");
		// Every value is bound as its text form, as it would appear quoted in the statement
		db.execSQL(sql.toString(), new Object[] { String.valueOf(msg.getTitle()), String.valueOf(msg.getContent()),
			String.valueOf(msg.getLinkType()), String.valueOf(msg.getLink()), String.valueOf(msg.isIstop()),
			String.valueOf(msg.isIspush()), String.valueOf(msg.getTime()), String.valueOf(msg.getStatus()),
			String.valueOf(msg.getType()), String.valueOf(msg.getUser()) });
	}

	/**
	 * Counts rows with status 1 that belong to the uid or to all users. Only the number of cursor
	 * rows is used.
	 */
	public int countUnread(int uid) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append(COLUMN_STATUS);
		sql.append(" FROM ");
		sql.append(TABLE_NAME);
		sql.append(" WHERE ");
		sql.append(COLUMN_STATUS);
		sql.append("='1'");
		sql.append(" AND (");
		sql.append(COLUMN_USER);
		sql.append("='");
		sql.append(uid);
		sql.append("' OR ");
		sql.append(COLUMN_USER);
		sql.append("='-1')");
		Cursor cursor = db.rawQuery(sql.toString(), null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Like insert, but the id is bound as well, so a row with that id is overwritten whole. An
	 * unset id of -1 writes a row with id -1.
	 */
	public void replace(SystemMessage msg) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT OR REPLACE INTO ");
		sql.append(TABLE_NAME);
		sql.append("(" + COLUMN_ID + ", " + COLUMN_TITLE + ", " + COLUMN_CONTENT + ", " + COLUMN_LINK_TYPE + ", " + COLUMN_LINK + " ," + COLUMN_ISTOP + " ,"
			+ COLUMN_ISPUSH + ", " + COLUMN_TIME + ", " + COLUMN_STATUS + ", " + COLUMN_TYPE + ", " + COLUMN_USER + ") ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?);\r\n");
		// Every value is bound as its text form, as it would appear quoted in the statement
		db.execSQL(sql.toString(), new Object[] { String.valueOf(msg.getId()), String.valueOf(msg.getTitle()),
			String.valueOf(msg.getContent()), String.valueOf(msg.getLinkType()), String.valueOf(msg.getLink()),
			String.valueOf(msg.isIstop()), String.valueOf(msg.isIspush()), String.valueOf(msg.getTime()),
			String.valueOf(msg.getStatus()), String.valueOf(msg.getType()), String.valueOf(msg.getUser()) });
	}

	public void deleteById(int id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE id=" + id);
	}

	/**
	 * The constructor passes version 1 as a literal rather than DATABASE_VERSION, so the two must
	 * change together. onUpgrade does nothing, so a version bump leaves existing tables as they
	 * are.
	 */
	public class SystemMessageDbHelper extends SQLiteOpenHelper {
		private static final int DATABASE_VERSION = 1;
		/**
		 * time is declared LONG, which gives it NUMERIC affinity, so millisecond values are stored
		 * as integers.
		 */
		private static final String CREATE_TABLE_SQL = "CREATE TABLE system_messages (id INTEGER PRIMARY KEY AUTOINCREMENT, " + "title TEXT NOT NULL,"
			+ "content TEXT NOT NULL," + "linkType INTEGER NOT NULL," + "link TEXT," + "istop INTEGER NOT NULL," + "ispush INTEGER NOT NULL,"
			+ "time LONG NOT NULL," + "status INTEGER NOT NULL," + "type INTEGER NOT NULL," + "user INTEGER NOT NULL" + ");";

		public SystemMessageDbHelper(Context context) {
			super(context, "PushMsgs", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}

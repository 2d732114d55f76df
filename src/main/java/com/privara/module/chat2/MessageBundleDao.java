/*
 * Stores and loads MessageBundle rows in the msg_bundles SQLite table through a MsgBundleDbHelper
 * built for the uid given to the constructor. Writes go through one compiled INSERT OR REPLACE
 * statement that is kept after its first use. save writes one bundle, and saveAll wraps a list of
 * bundles in one transaction. Reads build SELECT queries and map each cursor row to a
 * MessageBundle by column position. Three boolean flags are stored inverted, so 0 means true. The
 * remaining methods change the unread count, test for a contact, or delete rows.
 */
package com.privara.module.chat2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.wellezo.activity.debug.DebugLogger;
import com.privara.module.user.User;

import java.util.ArrayList;
import java.util.List;

class MessageBundleDao {
	public static final String TABLE_NAME = "msg_bundles";
	public static final String ID = "id";
	public static final String TYPE = "type";
	public static final String TITLE = "title";
	public static final String BRIEF = "brief";
	public static final String CONTACT = "contact";
	public static final String TIMESTAMP = "timestamp";
	public static final String UNREAD = "unread";
	public static final String TOPPOS = "toppos";
	public static final String NOTIFY = "notify";
	public static final String FLOAT = "float";
	public static final String ICON = "icon";
	public static final String CHAT = "chat";
	public static final String RESERVE0 = "reserve0";
	public static final String RESERVE1 = "reserve1";
	private final MsgBundleDbHelper dbHelper;
	/**
	 * Compiled on the first insert and reused by every later insert on this instance, so the SQL
	 * text is parsed only once.
	 */
	private SQLiteStatement insertStatement = null;

	public MessageBundleDao(Context context, int uid) {
		dbHelper = new MsgBundleDbHelper(context, uid);
	}

	private void insertBundle(SQLiteDatabase db, MessageBundle bundle) {
		try {
			if (insertStatement == null) {
				StringBuilder sql = new StringBuilder();
				sql.append("INSERT OR REPLACE INTO ");
				sql.append(TABLE_NAME);
				// Because of OR REPLACE, a bundle that clashes with a uniqueness constraint of the
				// table replaces the old row, so save serves for both new and changed bundles.
				sql.append("(id, type, title, brief, contact, timestamp, unread, toppos, notify, float, icon, chat, reserve0, reserve1) ");
				sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?);\r\n");
				insertStatement = db.compileStatement(sql.toString());
			}

			// Clears the values left from the previous bundle before the fourteen parameters are
			// bound in the order of the column list.
			insertStatement.clearBindings();
			insertStatement.bindLong(1, bundle.getId());
			insertStatement.bindLong(2, bundle.getType());
			// Null strings are stored as empty strings, so title, brief, contact, icon and
			// subtitle read back as "" rather than null.
			insertStatement.bindString(3, bundle.getTitle() == null ? "" : bundle.getTitle());
			insertStatement.bindString(4, bundle.getBrief() == null ? "" : bundle.getBrief());
			insertStatement.bindString(5, bundle.getContact() == null ? "" : bundle.getContact());
			insertStatement.bindLong(6, bundle.getTimestamp());
			insertStatement.bindLong(7, bundle.getUnread());
			insertStatement.bindLong(8, bundle.getToppos());
			// The notify, float and chat columns store flags inverted: true is written as 0 and
			// false as 1. For example, isNotify() true stores 0, and the readers' getInt(8) == 0
			// turns it back into true.
			insertStatement.bindLong(9, bundle.isNotify() ? 0 : 1);
			insertStatement.bindLong(10, bundle.isFloating() ? 0 : 1);
			insertStatement.bindString(11, bundle.getIcon() == null ? "" : bundle.getIcon());
			insertStatement.bindLong(12, bundle.isVisible() ? 0 : 1);
			// The reserve0 column holds the subtitle and reserve1 holds the reserve value.
			insertStatement.bindString(13, bundle.getSubtitle() == null ? "" : bundle.getSubtitle());
			insertStatement.bindLong(14, bundle.getReserveValue());
			insertStatement.executeInsert();
		} catch (Exception ex) {
			DebugLogger.logErrorWithThrowable(ex, ex.getMessage());
		}
	}

	public MessageBundle findByContact(String contact) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT * FROM ");
		sql.append(TABLE_NAME);
		sql.append(" WHERE contact=?");
		// String.valueOf turns a null contact into the text "null", so a null argument matches
		// only rows holding that text.
		Cursor cursor = db.rawQuery(sql.toString(), new String[] { String.valueOf(contact) });
		MessageBundle bundle = null;
		// Each matching row overwrites the previous bundle, so with duplicates the last row the
		// cursor yields is returned; with no match the result is null.
		while (cursor.moveToNext()) {
			bundle = new MessageBundle();
			// Columns are read by position 0 to 13, which relies on SELECT * returning them in the
			// same order as the INSERT column list.
			bundle.setId(cursor.getInt(0));
			bundle.setType(cursor.getInt(1));
			bundle.setTitle(cursor.getString(2));
			bundle.setBrief(cursor.getString(3));
			bundle.setContact(cursor.getString(4));
			bundle.setTimestamp(cursor.getLong(5));
			bundle.setUnread(cursor.getInt(6));
			bundle.setToppos(cursor.getInt(7));
			bundle.setNotify(cursor.getInt(8) == 0);
			bundle.setFloating(cursor.getInt(9) == 0);
			bundle.setIcon(cursor.getString(10));
			bundle.setVisible(cursor.getInt(11) == 0);
			bundle.setSubtitle(cursor.getString(12));
			bundle.setReserveValue(cursor.getInt(13));
		}
		cursor.close();
		return bundle;
	}

	public List<MessageBundle> getAll() {
		List<MessageBundle> bundles = new ArrayList<MessageBundle>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT * FROM ");
		sql.append(TABLE_NAME);
		// There is no filter or ORDER BY, so the list holds every row in the order SQLite returns
		// them, and it is empty, not null, for an empty table.
		Cursor cursor = db.rawQuery(sql.toString(), null);
		while (cursor.moveToNext()) {
			MessageBundle bundle = new MessageBundle();
			bundle.setId(cursor.getInt(0));
			bundle.setType(cursor.getInt(1));
			bundle.setTitle(cursor.getString(2));
			bundle.setBrief(cursor.getString(3));
			bundle.setContact(cursor.getString(4));
			bundle.setTimestamp(cursor.getLong(5));
			bundle.setUnread(cursor.getInt(6));
			bundle.setToppos(cursor.getInt(7));
			bundle.setNotify(cursor.getInt(8) == 0);
			bundle.setFloating(cursor.getInt(9) == 0);
			bundle.setIcon(cursor.getString(10));
			bundle.setVisible(cursor.getInt(11) == 0);
			bundle.setSubtitle(cursor.getString(12));
			bundle.setReserveValue(cursor.getInt(13));
			bundles.add(bundle);
		}
		cursor.close();
		return bundles;
	}

	public List<MessageBundle> getByType(int type) {
		List<MessageBundle> bundles = new ArrayList<MessageBundle>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT * FROM ");
		sql.append(TABLE_NAME);
		sql.append(" WHERE type=");
		sql.append(type);
		Cursor cursor = db.rawQuery(sql.toString(), null);
		while (cursor.moveToNext()) {
			MessageBundle bundle = new MessageBundle();
			bundle.setId(cursor.getInt(0));
			bundle.setType(cursor.getInt(1));
			bundle.setTitle(cursor.getString(2));
			bundle.setBrief(cursor.getString(3));
			bundle.setContact(cursor.getString(4));
			bundle.setTimestamp(cursor.getLong(5));
			bundle.setUnread(cursor.getInt(6));
			bundle.setToppos(cursor.getInt(7));
			bundle.setNotify(cursor.getInt(8) == 0);
			bundle.setFloating(cursor.getInt(9) == 0);
			bundle.setIcon(cursor.getString(10));
			bundle.setVisible(cursor.getInt(11) == 0);
			bundle.setSubtitle(cursor.getString(12));
			bundle.setReserveValue(cursor.getInt(13));
			bundles.add(bundle);
		}
		cursor.close();
		return bundles;
	}

	public void updateUnread(int id, int value) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ");
		sql.append(TABLE_NAME);
		sql.append(" SET unread=");
		sql.append(value);
		sql.append(" WHERE id=");
		sql.append(id);
		// Only the unread count changes; an id with no row changes nothing and raises no error.
		db.execSQL(sql.toString());
	}

	public void save(MessageBundle bundle) {
		insertBundle(dbHelper.getWritableDatabase(), bundle);
	}

	public void saveAll(List<MessageBundle> bundles) {
		// A null or empty list returns without opening the database.
		if (bundles != null && bundles.size() >= 1) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// All inserts share one transaction and are committed together by endTransaction after
			// setTransactionSuccessful.
			db.beginTransaction();
			for (MessageBundle bundle : bundles) {
				insertBundle(db, bundle);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	public boolean hasContact(User user) {
		boolean result = true;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT * FROM ");
		sql.append(TABLE_NAME);
		sql.append(" WHERE contact=?");
		// Matches on the user's account value and returns true when at least one row holds it.
		Cursor cursor = db.rawQuery(sql.toString(), new String[] { String.valueOf(user.getAccount()) });
		if (cursor.getCount() < 1) {
			result = false;
		}
		cursor.close();
		return result;
	}

	public MessageBundle getById(int id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT * FROM ");
		sql.append(TABLE_NAME);
		sql.append(" WHERE id=");
		sql.append(id);
		Cursor cursor = db.rawQuery(sql.toString(), null);
		MessageBundle bundle = null;
		// Only the first row is mapped, the cursor is closed on both branches, and null is
		// returned when no row has the id.
		if (cursor.moveToNext()) {
			bundle = new MessageBundle();
			bundle.setId(cursor.getInt(0));
			bundle.setType(cursor.getInt(1));
			bundle.setTitle(cursor.getString(2));
			bundle.setBrief(cursor.getString(3));
			bundle.setContact(cursor.getString(4));
			bundle.setTimestamp(cursor.getLong(5));
			bundle.setUnread(cursor.getInt(6));
			bundle.setToppos(cursor.getInt(7));
			bundle.setNotify(cursor.getInt(8) == 0);
			bundle.setFloating(cursor.getInt(9) == 0);
			bundle.setIcon(cursor.getString(10));
			bundle.setVisible(cursor.getInt(11) == 0);
			bundle.setSubtitle(cursor.getString(12));
			bundle.setReserveValue(cursor.getInt(13));
			cursor.close();
		} else {
			cursor.close();
		}
		return bundle;
	}

	public void clear() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("DELETE FROM " + TABLE_NAME + ";");
		// Deletes every row and then closes the handle; later calls get a database from the helper
		// again.
		db.close();
	}

	public void deleteById(int id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE id=" + id);
	}
}

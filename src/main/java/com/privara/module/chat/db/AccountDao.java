/*
 * Stores User records in the accounts table and reads them back. Every write goes through insert,
 * one INSERT OR REPLACE with bound text values, so saving an existing uid replaces its row. Reads
 * run SELECT * and copy columns into a User by position, so insert's getter order and the indexes
 * in queryWhere and findOne must follow the table's column order. All methods draw database
 * handles from the one helper given at construction.
 */
package com.privara.module.chat.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privara.module.user.User;

import java.util.ArrayList;
import java.util.List;

public class AccountDao {

	public static final String TABLE_NAME = "accounts";
	
	public static final String COLUMN_UID = "uid";
	public static final String COLUMN_NICKNAME = "nickname";
	public static final String COLUMN_EMAIL = "email";
	public static final String COLUMN_MOBILE = "mobile";
	public static final String COLUMN_BIRTHDAY = "birthday";
	public static final String COLUMN_SEX = "sex";
	public static final String COLUMN_AVATAR = "avatar";
	public static final String COLUMN_SUMMARY = "summary";
	public static final String COLUMN_IMACCOUNT = "imaccount";
	public static final String COLUMN_RELATION = "relation";
	public static final String COLUMN_EXPERIENCE = "experience";
	public static final String COLUMN_LEVEL = "level";
	public static final String COLUMN_LEVEL_MAX = "level_max";
	public static final String COLUMN_RESERVE0 = "reserve0";
	public static final String COLUMN_RESERVE1 = "reserve1";
	public static final String COLUMN_UPDATETIME = "updatetime";
	
	private SQLiteOpenHelper dbHelper = null;
	
	/**
	 * Uses the process-wide ContactsDatabaseHelper, so DAOs built from any Context share one
	 * database.
	 */
	public AccountDao(Context context) {
		this.dbHelper = ContactsDatabaseHelper.getInstance(context);
	}
	
	public AccountDao(SQLiteOpenHelper helper) {
		this.dbHelper = helper;
	}
	
	/**
	 * Sets the caller's User last-active time to current first, so that object and the updatetime
	 * column carry the same time. Several columns hold fields other than their names: email gets
	 * getProvince, birthday getHobby, imaccount getEmail, level getLevelName, reserve0 getStatus
	 * and reserve1 getRoomName.
	 */
	private void insert(User account, SQLiteDatabase db, long current) {
		account.setLastActive(current);
		String summary = account.getSummary();
		if (summary != null) {
			// Single quotes in the summary are stored as double quotes. The caller's User keeps its
			// original summary.
			summary = summary.replace("'", "\"");
		}

		StringBuilder builder = new StringBuilder();
		// uid is the INTEGER PRIMARY KEY, so REPLACE overwrites any row with the same uid. A null
		// getter result goes through String.valueOf and is stored as the text null, not as SQL
		// NULL.
		builder.append("INSERT OR REPLACE INTO ").append(TABLE_NAME).append("(")
			.append(COLUMN_UID).append(",")
			.append(COLUMN_NICKNAME).append(",")
			.append(COLUMN_EMAIL).append(",")
			.append(COLUMN_MOBILE).append(",")
			.append(COLUMN_AVATAR).append(",")
			.append(COLUMN_BIRTHDAY).append(",")
			.append(COLUMN_SEX).append(",")
			.append(COLUMN_SUMMARY).append(",")
			.append(COLUMN_IMACCOUNT).append(",")
			.append(COLUMN_RELATION).append(",")
			.append(COLUMN_EXPERIENCE).append(",")
			.append(COLUMN_LEVEL).append(",")
			.append(COLUMN_LEVEL_MAX).append(",")
			.append(COLUMN_RESERVE0).append(",")
			.append(COLUMN_RESERVE1).append(",")
			.append(COLUMN_UPDATETIME).append(")")
			.append(" VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);\r\n");
		
		// values are bound as text, as quoted literals would store them
		db.execSQL(builder.toString(), new Object[] {
				String.valueOf(account.getUserId()),
				String.valueOf(account.getNickName()),
				String.valueOf(account.getProvince()),
				String.valueOf(account.getMobile()),
				String.valueOf(account.getAvatar()),
				String.valueOf(account.getHobby()),
				String.valueOf(account.getSex()),
				String.valueOf(summary),
				String.valueOf(account.getEmail()),
				String.valueOf(account.getRelation()),
				String.valueOf(account.getExperience()),
				String.valueOf(account.getLevelName()),
				String.valueOf(account.getLevelMax()),
				String.valueOf(account.getStatus()),
				String.valueOf(account.getRoomName()),
				String.valueOf(account.getLastActive()) });
	}
	
	/**
	 * The condition is appended verbatim after WHERE; null selects every row. Indexes 0 to 15
	 * mirror insert: for example, index 2, the email column, goes back into setProvince.
	 */
	private List<User> queryWhere(String where) {
		StringBuilder builder = new StringBuilder("SELECT * FROM ");
		builder.append(TABLE_NAME);
		if (where != null) {
			builder.append(" WHERE ").append(where);
		}
		
		ArrayList<User> list = new ArrayList<User>();
		String sql = builder.toString();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		
		// Positions on the first row. On an empty result it moves straight past the end, so the
		// loop never runs and an empty list is returned.
		cursor.moveToNext();
		while (!cursor.isAfterLast()) {
			User account = new User(cursor.getInt(0));
			account.setNickName(cursor.getString(1));
			account.setProvince(cursor.getString(2));
			account.setMobile(cursor.getString(3));
			account.setAvatar(cursor.getString(4));
			account.setHobby(cursor.getString(5));
			// sex and relation sit in TEXT columns as digit strings written by insert; getInt
			// turns them back into numbers.
			account.setSex(cursor.getInt(6));
			account.setSummary(cursor.getString(7));
			account.setEmail(cursor.getString(8));
			account.setRelation(cursor.getInt(9));
			account.setExperience(cursor.getInt(10));
			account.setLevelName(cursor.getString(11));
			account.setLevelMax(cursor.getInt(12));
			account.setStatus(cursor.getInt(13));
			account.setRoomName(cursor.getString(14));
			account.setLastActive(cursor.getLong(15));
			
			list.add(account);
			cursor.moveToNext();
		}
		cursor.close();
		
		return list;
	}
	
	/**
	 * Same query and column mapping as queryWhere, but reads only the first row and returns null
	 * when nothing matches. Quoting inside where is the caller's job.
	 */
	public User findOne(String where) {
		User account = null;
		StringBuilder builder = new StringBuilder("SELECT * FROM ");
		builder.append(TABLE_NAME);
		if (where != null) {
			builder.append(" WHERE ").append(where);
		}
		
		String sql = builder.toString();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		
		cursor.moveToNext();
		if (!cursor.isAfterLast()) {
			account = new User(cursor.getInt(0));
			account.setNickName(cursor.getString(1));
			account.setProvince(cursor.getString(2));
			account.setMobile(cursor.getString(3));
			account.setAvatar(cursor.getString(4));
			account.setHobby(cursor.getString(5));
			account.setSex(cursor.getInt(6));
			account.setSummary(cursor.getString(7));
			account.setEmail(cursor.getString(8));
			account.setRelation(cursor.getInt(9));
			account.setExperience(cursor.getInt(10));
			account.setLevelName(cursor.getString(11));
			account.setLevelMax(cursor.getInt(12));
			account.setStatus(cursor.getInt(13));
			account.setRoomName(cursor.getString(14));
			account.setLastActive(cursor.getLong(15));
		}
		cursor.close();
		
		return account;
	}
	
	public List<User> findAll() {
		return queryWhere(null);
	}
	
	/**
	 * Removing an absent uid changes nothing and raises no error.
	 */
	public void deleteById(int id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "DELETE FROM " + TABLE_NAME + " WHERE " + COLUMN_UID +"=" + id;
		db.execSQL(sql);
	}
	
	/**
	 * 保存联系人
	 */
	public void save(User account) {
		// Stamps the account with the current time and writes it. Any exception, including one
		// from opening the database, is printed and swallowed, so the caller sees no failure.
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			insert(account, db, System.currentTimeMillis());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses one transaction and one timestamp for the whole list, so every row of a call gets the
	 * same updatetime. Unlike save, exceptions are not caught here.
	 */
	public void saveAll(List<User> list) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		long current = System.currentTimeMillis();
		for (User user : list) {
			insert(user, db, current);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * Returns the imaccount column, which insert fills from getEmail; returns null when no row has
	 * this uid.
	 */
	public String findImaccountByUid(int uid) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		StringBuilder builder = new StringBuilder();
		builder.append("SELECT ").append(COLUMN_IMACCOUNT).append(" FROM ")
			.append(TABLE_NAME).append(" ").append("WHERE ")
			.append(COLUMN_UID).append("=").append(uid).append(";\r\n");
		
		Cursor cursor = db.rawQuery(builder.toString(), null);
		
		String data = null;
		if (cursor.moveToFirst()) {
			data = cursor.getString(0);
		}
		cursor.close();
		
		return data;
	}
	
	/**
	 * relation holds text such as "5". SQLite gives the bare literal the column's TEXT affinity
	 * before comparing, so relation=5 matches it. Returns rows with relation 4, 5 or 6.
	 */
	public List<User> findRelatedAccounts() {
		StringBuilder builder = new StringBuilder();
		builder.append(COLUMN_RELATION).append("=").append(4)
			.append(" OR ").append(COLUMN_RELATION).append("=").append(5)
			.append(" OR ").append(COLUMN_RELATION).append("=").append(6);
		
		return queryWhere(builder.toString());
	}
	
	/**
	 * Index 1 of SELECT * is nickname in the table's declared order; returns null when the uid is
	 * absent.
	 */
	public String findNicknameByUid(int uid) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		StringBuilder builder = new StringBuilder();
		builder.append("SELECT * FROM ").append(TABLE_NAME).append(" ")
			.append("WHERE ").append(COLUMN_UID).append("=").append(uid).append(";\r\n");
		
		Cursor cursor = db.rawQuery(builder.toString(), null);
		
		String data = null;
		if (cursor.moveToFirst()) {
			data = cursor.getString(1);
		}
		cursor.close();
		
		return data;
	}
	
	/**
	 * A subset of findRelatedAccounts: relation 5 only.
	 */
	public List<User> findByRelationFive() {
		StringBuilder builder = new StringBuilder();
		builder.append(COLUMN_RELATION).append("=").append(5);
		
		return queryWhere(builder.toString());
	}
	
	public List<User> findByRelationOne() {
		StringBuilder builder = new StringBuilder();
		builder.append(COLUMN_RELATION).append("=").append(1);
		
		return queryWhere(builder.toString());
	}
	
	/**
	 * Deletes every row, then closes the helper's database handle, which every DAO on this helper
	 * uses. The helper's get methods open it again on the next call.
	 */
	public void clearAll() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.execSQL("DELETE FROM " + TABLE_NAME + ";");
		db.close();
	}
}

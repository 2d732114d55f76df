/*
 * Saves and loads Group rows in a groups table through a caller-supplied SQLiteOpenHelper. insert
 * binds four text values with INSERT OR REPLACE. Both readers map columns by position, in the
 * order gid, groupid, ispublic, name, so the table must keep that order.
 */
package com.privara.module.chat.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privara.module.user.Group;

import java.util.ArrayList;
import java.util.List;

public class GroupDao {

	public static final String TABLE_NAME = "groups";
	public static final String COLUMN_GID = "gid";
	public static final String COLUMN_GROUP_ID = "groupid";
	public static final String COLUMN_IS_PUBLIC = "ispublic";
	public static final String COLUMN_NAME = "name";

	private SQLiteOpenHelper dbHelper = null;
	
	public GroupDao(SQLiteOpenHelper openHelper) {
		this.dbHelper = openHelper;
	}
	
	/**
	 * ispublic is stored inverted: a public group writes 0 and a private one writes 1. The readers
	 * turn 0 back into true, so a public group round-trips as 0 and then true.
	 */
	private void insert(Group group, SQLiteDatabase db) {
		StringBuilder builder = new StringBuilder();
		builder.append("INSERT OR REPLACE INTO ").append(TABLE_NAME).append("(")
			.append(COLUMN_GID).append(",")
			.append(COLUMN_GROUP_ID).append(",")
			.append(COLUMN_IS_PUBLIC).append(",")
			.append(COLUMN_NAME).append(")")
			.append(" VALUES(?,?,?,?);\r\n");

		// values are bound as text, as quoted literals would store them
		db.execSQL(builder.toString(), new Object[] {
				String.valueOf(group.getGid()),
				String.valueOf(group.getGroupId()),
				String.valueOf(group.isPublic() ? 0 : 1),
				String.valueOf(group.getName()) });
	}
	
	/**
	 * Returns the first row with the given gid, or null when there is none.
	 */
	public Group findById(int gid) {
		Group group = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		StringBuilder builder = new StringBuilder();
		builder.append("SELECT * FROM ").append(TABLE_NAME).append(" ")
			.append("WHERE ").append(COLUMN_GID).append("=").append(gid).append(";\r\n");
		
		Cursor cursor = db.rawQuery(builder.toString(), null);
		
		if (cursor.moveToFirst()) {
			group = new Group();
			group.setGid(cursor.getInt(0));
			group.setGroupId(cursor.getString(1));
			group.setPublic(cursor.getInt(2) == 0 ? true : false);
			group.setName(cursor.getString(3));
		}
		cursor.close();
		
		return group;
	}
	
	/**
	 * Reads every group. On an empty table the first moveToNext already lands past the end, so an
	 * empty list is returned.
	 */
	public List<Group> findAll() {
		ArrayList<Group> list = new ArrayList<Group>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		String sql = "SELECT * FROM groups";
		Cursor cursor = db.rawQuery(sql, null);
		
		cursor.moveToNext();
		while (!cursor.isAfterLast()) {
			Group group = new Group();
			group.setGid(cursor.getInt(0));
			group.setGroupId(cursor.getString(1));
			group.setPublic(cursor.getInt(2) == 0 ? true : false);
			group.setName(cursor.getString(3));
			
			list.add(group);
			cursor.moveToNext();
		}
		cursor.close();
		
		return list;
	}
	
	/**
	 * Unlike AccountDao.save, this adds no timestamp and catches no exceptions.
	 */
	public void save(Group group) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		insert(group, db);
	}
	
	/**
	 * Writes all groups inside one transaction, which is marked successful only after every insert
	 * has run.
	 */
	public void saveAll(List<Group> accounts) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		db.beginTransaction();
		for (Group group : accounts) {
			insert(group, db);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}
}

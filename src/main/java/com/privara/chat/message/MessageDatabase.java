/*
 * Persists chat messages in one SQLite file, with a group table and a chat table for each table
 * index, named like group_msgs0 and chat_msgs0. Each body is stored as the JSON text produced by
 * its toJson and rebuilt on reading from that JSON's type field. Conversation saves, updates and
 * deletes rows by message id, and reads pages newest first that are older than a given time. A
 * negative index is treated as 0. Tables for index 0 are created with the database, and other
 * indexes need ensureTables first. Insert statements are compiled once and reused until the index
 * changes.
 */
package com.privara.chat.message;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.privara.chat.message.body.AudioBody;
import com.privara.chat.message.body.CommandBody;
import com.privara.chat.message.body.ImageBody;
import com.privara.chat.message.body.MessageBody2;
import com.privara.chat.message.body.TextBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instant message database implementation class
 */
public class MessageDatabase {

	/**
	 * Constants for table name and table columns
	 */
	private static final String GROUP_TABLE = "group_msgs";
	private static final String CHAT_TABLE  = "chat_msgs";
	
	private final static String COLUMN_MSG_ID   = "msg_id";
	private final static String COLUMN_MSG_TIME = "msgtime";
	private final static String COLUMN_FROM     = "fo";
	private final static String COLUMN_TO       = "msgto";
	private final static String COLUMN_BODY     = "msgbody";
	private final static String COLUMN_IS_SEND  = "issend";
	private final static String COLUMN_TYPE 	= "type";
	private final static String COLUMN_STATUS   = "status";
	private final static String COLUMN_CONTACT = "contact";
	
	/**
	 * Unique instance 
	 */
	private static MessageDatabase instance = null;
	
	private MessageDatabase(Context context) {
		this.helper = new DatabaseHelper(context, "allmsgs.db");
	}
	
	/**
	 * Instances fields definition
	 */
	private DatabaseHelper helper = null;
	
	/**
	 * Index the cached chat insert statement was compiled for; a different index makes it
	 * recompile.
	 */
	private int lastTableIndex = -1;
	private SQLiteStatement chatInsertStatement = null;
	/**
	 * Compiled group insert, reused across calls while lastGroupTableIndex matches.
	 */
	private SQLiteStatement groupInsertStatement = null;
	private int lastGroupTableIndex = -1;
	
	/**
	 * Created lazily on the first call, so the first context passed opens the helper for every
	 * later caller.
	 */
	public static MessageDatabase getInstance(Context context) {
		if (null == instance) {
			instance = new MessageDatabase(context);
		}
		
		return instance;
	}
	
	/**
	 * Reads the body's type field and picks the matching body parser. Types with no case, such as
	 * TYPE_FILE or TYPE_VIDEO, give null, and so does a JSONException.
	 */
	private static MessageBody2 parseJson(JSONObject json) {
		MessageBody2 body = null;
		try {
			int type = json.getInt(COLUMN_TYPE);
			
			switch (type) {
			case ChatMessage.TYPE_AUDIO:
				body = AudioBody.fromJson(json);
				break;
			case ChatMessage.TYPE_IMAGE:
                body = ImageBody.fromJson(json);
                break;
			case ChatMessage.TYPE_TEXT:
			    body = TextBody.fromJson(json);
			    String text = ((TextBody)body).getText();
                if (!TextUtils.isEmpty(text)) { // 解析自定义文本消息
                    String tag = "@**##{";
                    if (text.startsWith(tag) && text.endsWith("}##**@")) { // 是否为自定义json消息格式
                        // The cut starts at the opening brace and ends after the closing one, so
                        // @**##{"a":1}##**@ becomes {"a":1} as a command body.
                        String t = text.substring(tag.length() - 1, text.length() - tag.length() + 1);
                        CommandBody b = new CommandBody();
                        b.setText(t);
                        body = b;
                    }
                }
				break;
			case ChatMessage.TYPE_COMMAND:
				body = CommandBody.fromJson(json);
				break;
			}
		} catch (JSONException e){
            e.printStackTrace();
        }
		
		return body;
	}
	
	/**
	 * Any parse failure is logged and returns null, so the row still loads, with no body.
	 */
	private static MessageBody2 parseBody(String body) {
		MessageBody2 msgBody;
		try {
			msgBody = parseJson(new JSONObject(body));
		} catch (Exception e) {
			e.printStackTrace();
			msgBody = null;
		}
		
		return msgBody;
	}
	

	
	
	/**
	 * isGroup decides the table: true goes to the group table, false to the chat table.
	 */
	private void insertMessage(int tableIndex, ChatMessage message, SQLiteDatabase sqdb) {
		// Negative indexes, such as the -1 a Conversation holds before setTableIndex, map to table
		// 0.
		if (tableIndex < 0) tableIndex = 0;
		
		if (message.isGroup()) {
			insertGroup(tableIndex, message, sqdb);
		} 
		else {
			insertChat(tableIndex, message, sqdb);
		}
	}
	
	/**
	 * Group rows keep separate sender (fo) and recipient (msgto) columns, while chat rows keep one
	 * contact column for the other party. msg_id is the primary key, so inserting an existing id
	 * replaces that row, and IF NOT EXISTS makes repeated calls for an index do nothing.
	 */
	private void createTables(SQLiteDatabase sqdb, int tableIndex) {
		if (tableIndex < 0) tableIndex = 0;

		StringBuilder createGroup = new StringBuilder();
		createGroup.append("CREATE TABLE IF NOT EXISTS ").append(GROUP_TABLE).append(tableIndex).append(" (")
		           .append(COLUMN_MSG_ID).append(" TEXT PRIMARY KEY, ").append(COLUMN_MSG_TIME).append(" LONG NOT NULL, ")
		           .append(COLUMN_FROM).append(" TEXT NOT NULL, ").append(COLUMN_TO).append(" TEXT NOT NULL, ")
		           .append(COLUMN_BODY).append(" TEXT NOT NULL, ").append(COLUMN_TYPE).append(" INTEGER, ")
		           .append(COLUMN_STATUS).append(" INTEGER, ").append(COLUMN_IS_SEND).append(" INTEGER);");
		sqdb.execSQL(createGroup.toString());
		
		StringBuilder createChat = new StringBuilder();
		createChat.append("CREATE TABLE IF NOT EXISTS ").append(CHAT_TABLE).append(tableIndex).append(" (")
		          .append(COLUMN_MSG_ID).append(" TEXT PRIMARY KEY, ").append(COLUMN_MSG_TIME).append(" LONG NOT NULL, ")
		          .append(COLUMN_CONTACT).append(" TEXT NOT NULL, ").append(COLUMN_BODY).append(" TEXT NOT NULL, ")
		          .append(COLUMN_TYPE).append(" INTEGER, ").append(COLUMN_STATUS).append(" INTEGER, ")
		          .append(COLUMN_IS_SEND).append(" INTEGER);");
		sqdb.execSQL(createChat.toString());
	}
	
	/**
	 * Conversation.setTableIndex calls this so the tables exist before any read or write for that
	 * index.
	 */
	public void ensureTables(int index) {
		this.createTables(helper.getWritableDatabase(), index);
	}
	
	/**
	 * Drops both cached insert statements so the next insert compiles new ones.
	 */
	public void clearStatements() {
		this.groupInsertStatement = null;
		this.chatInsertStatement = null;
	}
	
	/**
	 * Page size for the two-argument query helpers; Conversation passes its own size of 50
	 * instead.
	 */
	private static final int PAGE_SIZE = 20;
	public List<ChatMessage> queryChatMessages(int tableIndex, String chatPeer) {
		return queryChatPage(tableIndex, chatPeer, -1);
	}
	
	private List<ChatMessage> queryChatPage(int tableIndex, String chatPeer, long time) {
		return queryChat(tableIndex, chatPeer, time, PAGE_SIZE);
	}
	
	/**
	 * Returns up to pageSize rows for this contact, newest first. A positive time keeps only
	 * strictly older rows, and zero or a negative time applies no time filter. Example: time 5000
	 * and pageSize 50 give WHERE contact=? AND msgtime < '5000' ORDER BY msgtime DESC LIMIT 50.
	 */
	public List<ChatMessage> queryChat(int tableIndex, String chatPeer, long time, int pageSize) {
		if (tableIndex < 0) tableIndex = 0;
		String selection = "contact=? ";
		if (time > 0l) {
			selection += ("AND " + COLUMN_MSG_TIME + " < '" + time + "'");
		}
		
		SQLiteDatabase sqdb = this.helper.getReadableDatabase();
		StringBuilder builder = new StringBuilder();
		builder.append("SELECT * FROM ").append(CHAT_TABLE).append(tableIndex).append(" WHERE ").append(selection)
		       .append(" ORDER BY msgtime DESC ").append("LIMIT ").append(pageSize);
		
		// String.valueOf turns a null peer into the text "null", which matches only a contact
		// stored as that text.
		Cursor cursor = sqdb.rawQuery(builder.toString(), new String[] { String.valueOf(chatPeer) });
		List<ChatMessage> chats = readChatRows(cursor);
		cursor.close();
		
		return chats;
	}
	
	/**
	 * Column positions follow the chat table's create order: 0 id, 1 time, 2 contact, 3 body, 4
	 * type, 5 status, 6 issend.
	 */
	private List<ChatMessage> readChatRows(Cursor cursor) {
		List<ChatMessage> chats = new ArrayList<ChatMessage>();
		
		while (cursor.moveToNext()) {
			ChatMessage chat = new ChatMessage();
			
			MessageBody2 msgBody = parseBody(cursor.getString(3));
			chat.setMessageId(cursor.getString(0));
			chat.setTime(cursor.getLong(1));
			chat.setBody(msgBody);
			// The type column holds the isGroup flag. As with issend, 0 means true.
			chat.setGroup(cursor.getInt(4) == 0 ? true : false);
			chat.setStatus(cursor.getInt(5));
			chat.setSent(cursor.getInt(6) == 0 ? true : false);
			
			String contact = cursor.getString(2);
			// The single contact column is split back into two addresses by direction, with "self"
			// standing for the local side.
			if (chat.isSent()) {
				chat.setFromAddr("self");
				chat.setToAddr(contact);
			} else {
				chat.setFromAddr(contact);
				chat.setToAddr("self");
			}
			
			chats.add(chat);
		}
		
		return chats;
	}
	
	private void insertChat(int tableIndex, ChatMessage chat, SQLiteDatabase sqdb) {
		String body = ((chat.getBody()).toJson()).toString();
		if (null == body) return;
		
		// Recompiled when missing or when the index differs from the last one, since the table
		// name is part of the SQL text.
		if (null == chatInsertStatement || this.lastTableIndex != tableIndex) {
			this.lastTableIndex = tableIndex;
			if (null != chatInsertStatement) chatInsertStatement.close();

			StringBuilder builder = new StringBuilder();
			builder.append("INSERT OR REPLACE INTO ").append(CHAT_TABLE).append(tableIndex).append("(")
			       .append(COLUMN_MSG_ID).append(",").append(COLUMN_MSG_TIME).append(",")
		           .append(COLUMN_CONTACT).append(",").append(COLUMN_BODY).append(",")
		           .append(COLUMN_TYPE).append(",").append(COLUMN_STATUS).append(",")
		           .append(COLUMN_IS_SEND).append(")")
		           .append(" VALUES(?, ?, ?, ?, ?, ?, ?);\r\n");
		
			this.chatInsertStatement = sqdb.compileStatement(builder.toString());
		}

        String contat = ""; //contact可能是接受者也可能是发送者，因此我们根据发送的isSend判别
        if (chat.isSent()) {
            contat = chat.getToAddr();
        } else {
            contat = chat.getFromAddr();
        }

		chatInsertStatement.clearBindings();
		// A missing id is stored as an empty string.
		chatInsertStatement.bindString(1, null == chat.getMessageId() ? "" : chat.getMessageId());
		chatInsertStatement.bindLong(2, chat.getTime());
		// bindString rejects null, so the contact address must be set before saving.
		chatInsertStatement.bindString(3, contat);
		chatInsertStatement.bindString(4, body);
		chatInsertStatement.bindLong(5, chat.isGroup() ? 0 : 1);
		chatInsertStatement.bindLong(6, chat.getStatusCode());
		chatInsertStatement.bindLong(7, chat.isSent() ? 0 : 1);
		chatInsertStatement.executeInsert();
	}

	public List<ChatMessage> queryGroupMessages(int tableIndex, String group) {
		return queryGroupPage(tableIndex, group, -1);
	}
	
	private List<ChatMessage> queryGroupPage(int tableIndex, String group, long time) {
		return queryGroup(tableIndex, group, time, PAGE_SIZE);
	}
	
	/**
	 * Same paging rules as queryChat, but matching the msgto column, which holds the group id for
	 * group messages.
	 */
	public List<ChatMessage> queryGroup(int tableIndex, String group, long time, int pageSize) {
		if (tableIndex < 0) tableIndex = 0;
		
		String selection = "msgto=? ";
		if (time > 0l) {
			selection += ("AND msgtime < '" + time + "'");
		}
		
		SQLiteDatabase sqdb = this.helper.getReadableDatabase();
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT * FROM ").append(GROUP_TABLE).append(tableIndex).append(" WHERE ").append(selection)
		   .append(" ORDER BY msgtime DESC ").append("LIMIT ").append(pageSize);
		
		Cursor cursor = sqdb.rawQuery(sql.toString(), new String[] { String.valueOf(group) });
		List<ChatMessage> groups = readGroupRows(cursor);
		cursor.close();
		
		return groups;
	}
	
	private List<ChatMessage> readGroupRows(Cursor cursor) {
		List<ChatMessage> groups = new ArrayList<ChatMessage>();
		while (cursor.moveToNext()) {
			ChatMessage group = new ChatMessage();
			
			// Column positions follow the group table's create order: 0 id, 1 time, 2 fo, 3 msgto,
			// 4 body, 5 type, 6 status, 7 issend.
			MessageBody2 msgBody = parseBody(cursor.getString(4));
			group.setMessageId(cursor.getString(0));
			group.setTime(cursor.getLong(1));
			group.setFromAddr(cursor.getString(2));
			group.setToAddr(cursor.getString(3));
			group.setBody(msgBody);
			group.setGroup(cursor.getInt(5) == 0 ? true : false);
			group.setStatus(cursor.getInt(6));
			group.setSent(cursor.getInt(7) == 0 ? true : false);
			
			groups.add(group);
		}
		
		return groups;
	}
	
	private void insertGroup(int tableIndex, ChatMessage group, SQLiteDatabase sqdb) {
		String body = ((group.getBody()).toJson()).toString();
		// insertMessage sends only group messages here, so this resolves to the group table name.
		String table = group.isGroup() ? (GROUP_TABLE + tableIndex) : (CHAT_TABLE + tableIndex);
		if (null == body) return;
		
		// Like the chat statement, this cached statement is keyed only by index.
		if (null == groupInsertStatement || this.lastGroupTableIndex != tableIndex) {
			this.lastGroupTableIndex = tableIndex;
			if (null != groupInsertStatement) groupInsertStatement.close();
			StringBuilder builder = new StringBuilder();
			builder.append("INSERT OR REPLACE INTO ").append(table).append("(")
			       .append(COLUMN_MSG_ID).append(",").append(COLUMN_MSG_TIME).append(",")
		           .append(COLUMN_FROM).append(",").append(COLUMN_TO).append(",")
		           .append(COLUMN_BODY).append(",").append(COLUMN_TYPE).append(",")
		           .append(COLUMN_STATUS).append(",").append(COLUMN_IS_SEND).append(")")
		           .append(" VALUES(?, ?, ?, ?, ?, ?, ?, ?);\r\n");
			
			this.groupInsertStatement = sqdb.compileStatement(builder.toString());
		}
		
		groupInsertStatement.clearBindings();
		groupInsertStatement.bindString(1, null == group.getMessageId() ? "" : group.getMessageId());
		groupInsertStatement.bindLong(2, group.getTime());
		// Both addresses must be non-null, because bindString rejects null.
		groupInsertStatement.bindString(3, group.getFromAddr());
		groupInsertStatement.bindString(4, group.getToAddr());
		groupInsertStatement.bindString(5, body);
		groupInsertStatement.bindLong(6, group.isGroup() ? 0 : 1);
		groupInsertStatement.bindLong(7, group.getStatusCode());
		groupInsertStatement.bindLong(8, group.isSent() ? 0 : 1);
		groupInsertStatement.executeInsert();
	}
	
	/**
	 * Writes one message with INSERT OR REPLACE, outside any transaction.
	 */
	public void saveMessage(int tableIndex, ChatMessage message) {
		SQLiteDatabase sqdb = this.helper.getWritableDatabase();
		this.insertMessage(tableIndex, message, sqdb);
	}
	
	/**
	 * Updates the time, status and body of the row whose msg_id matches; a message with no stored
	 * row changes nothing. Time and status are written straight into the SQL, while the body is
	 * bound.
	 */
	public void updateMessage(int tableIndex, ChatMessage message) {
		if (tableIndex < 0) tableIndex = 0;
		
		SQLiteDatabase sqdb = this.helper.getWritableDatabase();
		StringBuilder sql = new StringBuilder();
		String body = ((message.getBody()).toJson()).toString();
		String table = message.isGroup() ? (GROUP_TABLE + tableIndex) : (CHAT_TABLE + tableIndex);
		
		sql.append("UPDATE ").append(table).append(" SET ")
        .append(COLUMN_MSG_TIME).append("=").append(message.getTime()).append(", ")
		.append(COLUMN_STATUS).append("=").append(message.getStatusCode()).append(", ")
		.append(COLUMN_BODY).append("=? ")
		.append(" WHERE ").append(COLUMN_MSG_ID).append("=?");
		
		// A null id is bound as the text "null", so it does not match a row stored with an empty
		// id.
		sqdb.execSQL(sql.toString(), new Object[] { body, String.valueOf(message.getMessageId()) });
	}
	
	/**
	 * Inserts all messages in one transaction; a message whose insert throws is logged and
	 * skipped, and the rest are still committed.
	 */
	public void saveMessages(int tableIndex, List<ChatMessage> messages) {
		if (messages == null || messages.size() < 1) return;
		
		SQLiteDatabase sqdb = this.helper.getWritableDatabase();
		sqdb.beginTransaction();
		
		for (ChatMessage message : messages) {
			try {
				this.insertMessage(tableIndex, message, sqdb);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		sqdb.setTransactionSuccessful();
		sqdb.endTransaction();
	}
	
	/**
	 * Opens allmsgs.db at version 1; creating the file also creates the tables for index 0.
	 */
	public class DatabaseHelper extends SQLiteOpenHelper {

		private static final int DB_VERSION = 1;
		
		private DatabaseHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, dbName, factory, version);
		}
		
		private DatabaseHelper(Context context, String dbName) {
			super(context, dbName, null, DB_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase sqdb) {
			// Inside createTables, -1 maps to index 0.
			MessageDatabase.this.createTables(sqdb, -1);
		}

		@Override
		public void onUpgrade(SQLiteDatabase sqdb, int oldVersion, int newVersion) {
		}
	}

	/**
	 * Deletes the row with this id from the chat or group table of the index.
	 */
	public void deleteMessage(int tableIndex, ChatMessage message) {
		if (tableIndex < 0) tableIndex = 0;
		// The table is picked by the message's group flag, the same rule used when the row was
		// inserted.
		String table = message.isGroup() ? (GROUP_TABLE + tableIndex) : (CHAT_TABLE + tableIndex);
		this.helper.getWritableDatabase().delete(table, COLUMN_MSG_ID + "=?",
				new String[] { String.valueOf(message.getMessageId()) });
	}
}

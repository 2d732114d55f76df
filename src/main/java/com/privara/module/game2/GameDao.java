/*
 * Stores each user's game records in a SQLite database with three tables keyed by gid: games_table
 * holds the Attachment fields, ops_table the TransferState fields and benefits_table the
 * PointsInfo fields. queryAll joins the three tables back into GameRecord objects. The insert
 * paths use INSERT OR REPLACE, while the update paths only change rows whose gid already exists.
 * The batch methods run a loop over the single-row private methods inside one transaction on the
 * database opened in the constructor.
 */
package com.privara.module.game2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.privara.game.state.Attachment;
import com.privara.game.state.PointsInfo;
import com.privara.game.state.TransferState;
import com.privara.game.state.GameRecord;

import java.util.ArrayList;
import java.util.List;

class GameDao {

	private static final String GAMES_TABLE = "games_table";
	private static final String OPS_TABLE = "ops_table";
	private static final String BENEFITS_TABLE = "benefits_table";
	private final String insertPrefix = "INSERT OR REPLACE INTO ";
	private final String selectPrefix = "SELECT * FROM ";

	private GameDbHelper dbHelper = null;
	private SQLiteDatabase db = null;

	/**
	 * Each statement is compiled on first use and then reused. Every method clears the bindings
	 * before rebinding, so no value from the previous row carries over.
	 */
	private SQLiteStatement opsUpdateStatement = null;
	private SQLiteStatement gameUpdateStatement = null;
	private SQLiteStatement benefitsUpdateStatement = null;
	private SQLiteStatement opsInsertStatement = null;
	private SQLiteStatement gameInsertStatement = null;
	private SQLiteStatement benefitsInsertStatement = null;

	public GameDao(int uid, Context context) {
		dbHelper = new GameDbHelper(uid, context);
		// getWritableDatabase creates the per-uid file and runs onCreate on first use, so the
		// tables exist before any statement is compiled.
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * Rewrites the benefit columns of an existing row, with getCoins bound last as the WHERE gid.
	 * The getter-to-column order matches insertBenefit and queryAll, so values round-trip. If no
	 * row has that gid, nothing changes.
	 */
	private void updateBenefit(PointsInfo gift) {
		if (benefitsUpdateStatement == null) {
			StringBuilder sbRaw = new StringBuilder("UPDATE ");
			sbRaw.append(BENEFITS_TABLE).append(" SET")
					.append(" discount=? ,").append(" actsCount=? ,")
					.append(" giftCount=? ,").append(" goodCount=?")
					.append(" WHERE gid=?;");
			benefitsUpdateStatement = db.compileStatement(sbRaw.toString());
		}
		benefitsUpdateStatement.clearBindings();
		benefitsUpdateStatement.bindDouble(1, gift.getDiscountRate());
		benefitsUpdateStatement.bindLong(2, gift.getGiftCoins());
		benefitsUpdateStatement.bindLong(3, gift.getWeeklyCoins());
		benefitsUpdateStatement.bindLong(4, gift.getTaskCoins());
		benefitsUpdateStatement.bindLong(5, gift.getCoins());
		benefitsUpdateStatement.executeUpdateDelete();
	}

	/**
	 * Uses the same column mapping as insertGameInfo, with getType bound last as the WHERE gid.
	 * bindString does not accept null, so every string getter must return a value.
	 */
	private void updateGameInfo(Attachment gameInfo) {
		if (gameUpdateStatement == null) {
			StringBuilder sbRaw = new StringBuilder("UPDATE ");
			sbRaw.append(GAMES_TABLE).append(" SET").append(" gname=? ,")
					.append(" iconUrl=? ,").append(" pkgName=? ,")
					.append(" downloadUrl=? ,").append(" apkSize=? ,")
					.append(" imgUrl=? ,").append(" rating=? ,")
					.append(" hotNums=?").append(" WHERE gid=?;");
			gameUpdateStatement = db.compileStatement(sbRaw.toString());
		}
		gameUpdateStatement.clearBindings();
		gameUpdateStatement.bindString(1, gameInfo.getPath());
		gameUpdateStatement.bindString(2, gameInfo.getLabel());
		gameUpdateStatement.bindString(3, gameInfo.getThumbnail());
		gameUpdateStatement.bindString(4, gameInfo.getMimeType());
		gameUpdateStatement.bindString(5, gameInfo.getExtension());
		gameUpdateStatement.bindString(6, gameInfo.getChecksum());
		gameUpdateStatement.bindLong(7, gameInfo.getSizeBytes());
		gameUpdateStatement.bindLong(8, gameInfo.getDurationSeconds());
		gameUpdateStatement.bindLong(9, gameInfo.getType());
		gameUpdateStatement.executeUpdateDelete();
	}

	/**
	 * Binds the gid from getCoins first, then the four values in column order. Unlike
	 * updateBenefit, this also creates the row when the gid is new.
	 */
	private void insertBenefit(PointsInfo gift) {
		if (benefitsInsertStatement == null) {
			StringBuilder sbRaw = new StringBuilder();
			sbRaw.append(insertPrefix)
					.append(BENEFITS_TABLE)
					.append("(gid, discount, actsCount, giftCount, goodCount)")
					.append(" VALUES(?,?,?,?,?);");
			benefitsInsertStatement = db.compileStatement(sbRaw.toString());
		}
		benefitsInsertStatement.clearBindings();
		benefitsInsertStatement.bindLong(1, gift.getCoins());
		benefitsInsertStatement.bindDouble(2, gift.getDiscountRate());
		benefitsInsertStatement.bindLong(3, gift.getGiftCoins());
		benefitsInsertStatement.bindLong(4, gift.getWeeklyCoins());
		benefitsInsertStatement.bindLong(5, gift.getTaskCoins());
		benefitsInsertStatement.executeUpdateDelete();
	}

	/**
	 * getType becomes the gid, and the string getters fill gname through imgUrl. gname and iconUrl
	 * are NOT NULL in the schema and receive getPath and getLabel.
	 */
	private void insertGameInfo(Attachment gameInfo) {
		if (gameInsertStatement == null) {
			StringBuilder sbRaw = new StringBuilder();
			sbRaw.append(insertPrefix)
					.append(GAMES_TABLE)
					.append("(gid, gname, iconUrl, pkgName, downloadUrl, apkSize, imgUrl, rating, hotNums)")
					.append(" VALUES(?,?,?,?,?,?,?,?,?);");
			gameInsertStatement = db.compileStatement(sbRaw.toString());
		}
		gameInsertStatement.clearBindings();
		gameInsertStatement.bindLong(1, gameInfo.getType());
		gameInsertStatement.bindString(2, gameInfo.getPath());
		gameInsertStatement.bindString(3, gameInfo.getLabel());
		gameInsertStatement.bindString(4, gameInfo.getThumbnail());
		gameInsertStatement.bindString(5, gameInfo.getMimeType());
		gameInsertStatement.bindString(6, gameInfo.getExtension());
		gameInsertStatement.bindString(7, gameInfo.getChecksum());
		gameInsertStatement.bindLong(8, gameInfo.getSizeBytes());
		gameInsertStatement.bindLong(9, gameInfo.getDurationSeconds());
		gameInsertStatement.executeInsert();
	}

	/**
	 * Keys the row by getStatus as gid. The five flags fill isOnline through isTops in the order
	 * autoResume, notifyEnabled, paused, cancelled, finished.
	 */
	private void insertOps(TransferState ops) {
		if (opsInsertStatement == null) {
			StringBuilder sbRaw = new StringBuilder();
			sbRaw.append(insertPrefix)
					.append(OPS_TABLE)
					.append("(gid, sortNum, runTime, getGiftTimes, isOnline, isFloat, isOrdered, isHiden, isTops)")
					.append(" VALUES(?,?,?,?,?,?,?,?,?);");
			opsInsertStatement = db.compileStatement(sbRaw.toString());
		}
		opsInsertStatement.clearBindings();
		opsInsertStatement.bindLong(1, ops.getStatus());
		opsInsertStatement.bindLong(2, ops.getRetryCount());
		opsInsertStatement.bindLong(3, ops.getBytesDone());
		opsInsertStatement.bindLong(4, ops.getErrorCode());
		// flags are stored inverted: 0 means true, 1 means false
		opsInsertStatement.bindLong(5, ops.isAutoResume() ? 0 : 1);
		opsInsertStatement.bindLong(6, ops.isNotifyEnabled() ? 0 : 1);
		opsInsertStatement.bindLong(7, ops.isPaused() ? 0 : 1);
		opsInsertStatement.bindLong(8, ops.isCancelled() ? 0 : 1);
		opsInsertStatement.bindLong(9, ops.isFinished() ? 0 : 1);
		opsInsertStatement.executeUpdateDelete();
	}

	public List<GameRecord> queryAll() {
		List<GameRecord> games = new ArrayList<GameRecord>();
		// SELECT * with USING lists gid only once, so the cursor columns are: 0 for gid, 1 to 8
		// for the games columns, 9 to 16 for the ops columns and 17 to 20 for the benefit columns.
		// The indexes below depend on this order.
		StringBuilder sbRaw = new StringBuilder(selectPrefix);
		// The left joins keep every games_table row even when it has no ops or benefits row. The
		// missing columns come back as NULL, which getInt and getFloat read as 0. Ops or benefit
		// rows without a games row are not returned.
		sbRaw.append(GAMES_TABLE).append(" LEFT OUTER JOIN ").append(OPS_TABLE)
				.append(" USING (gid)").append(" LEFT OUTER JOIN ")
				.append(BENEFITS_TABLE).append(" USING (gid)");
		Cursor cursor = db.rawQuery(sbRaw.toString(), null);
		while (cursor.moveToNext()) {
			GameRecord entry = new GameRecord();
			Attachment gameInfo = new Attachment();
			// The one gid is copied into all three objects through setType, setStatus and
			// setCoins, the same getters each table's writes use as the key.
			int gid = cursor.getInt(0);
			gameInfo.setType(gid);
			gameInfo.setPath(cursor.getString(1));
			gameInfo.setLabel(cursor.getString(2));
			gameInfo.setThumbnail(cursor.getString(3));
			gameInfo.setMimeType(cursor.getString(4));
			gameInfo.setExtension(cursor.getString(5));
			gameInfo.setChecksum(cursor.getString(6));
			gameInfo.setSizeBytes(cursor.getInt(7));
			gameInfo.setDurationSeconds(cursor.getInt(8));
			entry.setGameInfo(gameInfo);

			TransferState ops = new TransferState();
			ops.setStatus(gid);
			ops.setRetryCount(cursor.getInt(9));
			ops.setBytesDone(cursor.getLong(10));
			ops.setErrorCode(cursor.getInt(11));
			// The isNull check matters because a missing ops row reads as 0, which the inverted
			// encoding would turn into true. With the check, a stored 0 gives true, a stored 1
			// gives false and NULL gives false.
			ops.setAutoResume(!cursor.isNull(12) && cursor.getInt(12) == 0);
			ops.setNotifyEnabled(!cursor.isNull(13) && cursor.getInt(13) == 0);
			ops.setPaused(!cursor.isNull(14) && cursor.getInt(14) == 0);
			ops.setCancelled(!cursor.isNull(15) && cursor.getInt(15) == 0);
			ops.setFinished(!cursor.isNull(16) && cursor.getInt(16) == 0);
			entry.setActivityInfo(ops);

			PointsInfo gift = new PointsInfo();
			gift.setCoins(gid);
			gift.setDiscountRate(cursor.getFloat(17));
			gift.setGiftCoins(cursor.getInt(18));
			gift.setWeeklyCoins(cursor.getInt(19));
			gift.setTaskCoins(cursor.getInt(20));
			entry.setGiftInfo(gift);

			games.add(entry);
		}
		cursor.close();
		return games;
	}

	/**
	 * Removes the gid from all three tables inside one transaction. gid is an int, so
	 * concatenating it puts a plain numeric literal into the SQL.
	 */
	public void deleteGame(int gid) {
		String baseSql = "DELETE FROM ";
		String gamesSql = baseSql + GAMES_TABLE + " WHERE gid=" + gid;
		String opsSql = baseSql + OPS_TABLE + " WHERE gid=" + gid;
		String benefitSql = baseSql + BENEFITS_TABLE + " WHERE gid=" + gid;
		db.beginTransaction();
		db.execSQL(gamesSql);
		db.execSQL(opsSql);
		db.execSQL(benefitSql);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Changes an existing ops row only, binding getStatus last as the WHERE gid and writing the
	 * flags with the same inverted 0/1 encoding as insertOps.
	 */
	public void updateOps(TransferState ops) {
		if (opsUpdateStatement == null) {
			StringBuilder sbRaw = new StringBuilder("UPDATE ");
			sbRaw.append(OPS_TABLE).append(" SET").append(" sortNum=? ,")
					.append(" runTime=? ,").append(" getGiftTimes=? ,")
					.append(" isOnline=? ,").append(" isFloat=? ,")
					.append(" isOrdered=? ,").append(" isHiden=? ,")
					.append(" isTops=?").append(" WHERE gid=?;");
			opsUpdateStatement = db.compileStatement(sbRaw.toString());
		}
		opsUpdateStatement.clearBindings();
		opsUpdateStatement.bindLong(1, ops.getRetryCount());
		opsUpdateStatement.bindLong(2, ops.getBytesDone());
		opsUpdateStatement.bindLong(3, ops.getErrorCode());
		opsUpdateStatement.bindLong(4, ops.isAutoResume() ? 0 : 1);
		opsUpdateStatement.bindLong(5, ops.isNotifyEnabled() ? 0 : 1);
		opsUpdateStatement.bindLong(6, ops.isPaused() ? 0 : 1);
		opsUpdateStatement.bindLong(7, ops.isCancelled() ? 0 : 1);
		opsUpdateStatement.bindLong(8, ops.isFinished() ? 0 : 1);
		opsUpdateStatement.bindLong(9, ops.getStatus());
		opsUpdateStatement.executeUpdateDelete();
	}

	/**
	 * Inserts or replaces each non-null part of the record in its own table; a null part leaves
	 * that table's existing row as it was. Called alone, it opens no transaction of its own.
	 */
	public void saveEntry(GameRecord entry) {
		Attachment gameInfo = entry.getGameInfo();
		if (gameInfo != null) {
			insertGameInfo(gameInfo);
		}
		TransferState opsInfo = entry.getActivityInfo();
		if (opsInfo != null) {
			insertOps(opsInfo);
		}
		PointsInfo giftInfo = entry.getGiftInfo();
		if (giftInfo != null) {
			insertBenefit(giftInfo);
		}
	}

	/**
	 * Updates existing games rows only. The finally block ends the transaction even when an update
	 * throws; because setTransactionSuccessful has not run in that case, the batch is rolled back.
	 */
	public void saveGameInfos(List<Attachment> gameInfos) {
		db.beginTransaction();
		try {
			int size = gameInfos.size();
			for (int i = 0; i < size; i++) {
				updateGameInfo(gameInfos.get(i));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void clearAll() {
		db.beginTransaction();
		db.execSQL("DELETE FROM " + GAMES_TABLE + ";");
		db.execSQL("DELETE FROM " + OPS_TABLE + ";");
		db.execSQL("DELETE FROM " + BENEFITS_TABLE + ";");
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Runs updateOps for each element in one transaction, so only ops rows whose gid already
	 * exists change. An empty list commits an empty transaction.
	 */
	public void saveOpsList(List<TransferState> opsList) {
		db.beginTransaction();
		int size = opsList.size();
		for (int i = 0; i < size; i++) {
			updateOps(opsList.get(i));
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public void saveBenefits(List<PointsInfo> gifts) {
		db.beginTransaction();
		int size = gifts.size();
		for (int i = 0; i < size; i++) {
			updateBenefit(gifts.get(i));
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public void saveEntries(List<GameRecord> entries) {
		db.beginTransaction();
		try {
			int size = entries.size();
			for (int i = 0; i < size; i++) {
				saveEntry(entries.get(i));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void insertGameInfos(List<Attachment> gameInfos) {
		db.beginTransaction();
		int size = gameInfos.size();
		for (int i = 0; i < size; i++) {
			insertGameInfo(gameInfos.get(i));
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public void insertOpsList(List<TransferState> opsList) {
		db.beginTransaction();
		int size = opsList.size();
		for (int i = 0; i < size; i++) {
			insertOps(opsList.get(i));
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * The file name is built from the uid, so each user gets a separate lovegames_<uid>.db at
	 * schema version 1.
	 */
	class GameDbHelper extends SQLiteOpenHelper {

		public static final int VERSION = 1;

		public GameDbHelper(int uid, Context context) {
			super(context, "lovegames_" + uid + ".db", null, VERSION);
		}

		public GameDbHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		private void createTables(SQLiteDatabase db) {
			createGamesTable(db);
			createOpsTable(db);
			createBenefitsTable(db);
		}

		/**
		 * gid is the primary key, which is the uniqueness INSERT OR REPLACE relies on. apkSize is
		 * TEXT while rating and hotNums are INTEGER, matching the bind types used in the insert
		 * and update methods.
		 */
		private void createGamesTable(SQLiteDatabase db) {
			String sGameSqlCmd = "CREATE TABLE IF NOT EXISTS games_table(gid INTEGER PRIMARY KEY,"
					+ " gname TEXT NOT NULL,"
					+ " iconUrl TEXT NOT NULL,"
					+ " pkgName TEXT,"
					+ " downloadUrl TEXT,"
					+ " apkSize TEXT,"
					+ " imgUrl TEXT,"
					+ " rating INTEGER,"
					+ " hotNums INTEGER)";
			db.execSQL(sGameSqlCmd);
		}

		/**
		 * Every ops column is NOT NULL, so insertOps binds all nine values. runTime holds the long
		 * from getBytesDone.
		 */
		private void createOpsTable(SQLiteDatabase db) {
			String sOpsSqlCmd = "CREATE TABLE IF NOT EXISTS ops_table(gid INTEGER PRIMARY KEY,"
					+ " sortNum INTEGER NOT NULL,"
					+ " runTime LONG NOT NULL,"
					+ " getGiftTimes INTEGER NOT NULL,"
					+ " isOnline INTEGER NOT NULL,"
					+ " isFloat INTEGER NOT NULL,"
					+ " isOrdered INTEGER NOT NULL,"
					+ " isHiden INTEGER NOT NULL," + " isTops INTEGER NOT NULL)";
			db.execSQL(sOpsSqlCmd);
		}

		private void createBenefitsTable(SQLiteDatabase db) {
			String sBenefitSqlCmd = "CREATE TABLE IF NOT EXISTS benefits_table(gid INTEGER PRIMARY KEY,"
					+ " discount FLOAT NOT NULL,"
					+ " actsCount INTEGER NOT NULL,"
					+ " giftCount INTEGER NOT NULL,"
					+ " goodCount INTEGER NOT NULL)";
			db.execSQL(sBenefitSqlCmd);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createTables(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}

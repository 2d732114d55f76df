/*
 * Keeps a local SQLite record of app downloads in two tables keyed by (gid, pid): downloads holds
 * the task fields and a done status code, and downloadtimes holds start and finish times. One
 * shared instance opens the database once, and every method reuses it. saveDownload writes both
 * rows together, the update methods change one column in place, and queryDownloads joins the
 * tables back into DownloadTask objects for getDownloaded and getUnfinished. gid and pid are
 * filled from a task's app id and version code.
 */
package com.privara.tools.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privara.tools.download.DownloadState;
import com.privara.tools.download.DownloadTask;

import java.util.ArrayList;
import java.util.List;

public class DownloadDao {
	private SQLiteDatabase database = null;
	private static final String TABLE_DOWNLOADS = "downloads";
	private static final String TABLE_DOWNLOAD_TIMES = "downloadtimes";

	private static DownloadDao instance = null;

	private DownloadDao(Context context) {
		DownloadDbHelper dbHelper = new DownloadDbHelper(context);
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Builds the instance on the first call from the application context of the given context;
	 * later calls return that same instance and ignore their context.
	 */
	public static DownloadDao getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadDao(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Reads every download, or only those matching restrict, which is pasted in as a raw SQL WHERE
	 * condition. The left outer join keeps downloads that have no times row; their starttime and
	 * finishtime come back as NULL. USING merges gid and pid into one pair, so SELECT * yields the
	 * downloads columns at 0 to 10, then starttime at 11 and finishtime at 12, the order the loop
	 * reads. Any exception is printed and the rows read so far are returned, so the list may be
	 * empty or partial.
	 */
	private List<DownloadTask> queryDownloads(String restrict, Context context) {
		final String table = TABLE_DOWNLOADS + " LEFT OUTER JOIN "
			+ TABLE_DOWNLOAD_TIMES + " USING (gid, pid)";

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT * FROM ").append(table);
		if (restrict != null) {
			sb.append(" WHERE ").append(restrict);
		}

		List<DownloadTask> entries = new ArrayList<DownloadTask>();
		String sql = sb.toString();
		try {
			Cursor cursor = null;
			cursor = database.rawQuery(sql, null);

			DownloadTask download;
			while (cursor.moveToNext()) {
				download = new DownloadTask();

				download.setAppId(cursor.getInt(0));
				download.setVersionCode(cursor.getInt(1));
				download.setAppName(cursor.getString(2));
				download.setIconUrl(cursor.getString(3));
				download.setVersionName(cursor.getString(4));
				download.setSizeText(cursor.getString(5));
				download.setDownloadUrl(cursor.getString(6));
				download.setExtraTag(cursor.getString(7));
				download.setTotalSize(cursor.getInt(8));
				download.setDownloadedSize(cursor.getInt(9));
				// The done column holds a DownloadState code, turned back into the enum here.
				download.setStatus(DownloadState.fromCode(cursor.getInt(10)));
				
				download.setStartTime(cursor.getLong(11));
				download.setEndTime(cursor.getLong(12));
				
				entries.add(download);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return entries;
	}

	/**
	 * Removes only the downloads row; the downloadtimes row with the same key stays, but
	 * queryDownloads starts from downloads, so the task no longer shows up.
	 */
	public void deleteDownload(int gid, int pid) {
		StringBuilder sb = new StringBuilder();
		sb.append("DELETE FROM ").append(TABLE_DOWNLOADS)
				.append(" WHERE gid=").append(gid).append(" AND pid=")
				.append(pid);
		String sql = sb.toString();

		this.database.execSQL(sql);
	}

	public void updateCompleteSize(int gid, int pid, int completeSize) {
		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE ").append(TABLE_DOWNLOADS).append(" SET ")
				.append("complete_size").append("=").append(completeSize)
				.append(" WHERE gid=").append(gid).append(" AND pid=")
				.append(pid);
		String sql = sb.toString();

		this.database.execSQL(sql);
	}
	
	/**
	 * Changes an existing downloadtimes row only; if saveDownload has not written one for this
	 * key, nothing is updated.
	 */
	public void updateStartTime(int gid, int pid, long startTime) {
		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE ").append(TABLE_DOWNLOAD_TIMES).append(" SET ")
				.append("starttime").append("=").append(startTime)
				.append(" WHERE gid=").append(gid).append(" AND pid=")
				.append(pid);
		String sql = sb.toString();

		this.database.execSQL(sql);
	}

	/**
	 * INSERT OR REPLACE on the (gid, pid) primary key makes a second save of the same task
	 * overwrite both rows. If either statement throws, including a null status failing at getCode,
	 * endTransaction runs without setTransactionSuccessful and neither row is kept.
	 */
	public void saveDownload(DownloadTask download) {
		database.beginTransaction();
		try {
			    StringBuilder sb = new StringBuilder();
				sb.append("INSERT OR REPLACE INTO ").append(TABLE_DOWNLOADS)
						.append(
								"(gid, pid, gname, img, version, size, url, package_name, total_size, complete_size, done) ")
						.append(" VALUES(?,?,?,?,?,?,?,?,?,?,?);\r\n");

				String sql = sb.toString();
				// non-null values are bound as text, like quoted literals; column affinity converts the numbers
				database.execSQL(sql, new Object[] {
						String.valueOf(download.getAppId()),
						String.valueOf(download.getVersionCode()),
						download.getAppName(),
						download.getIconUrl(),
						download.getVersionName(),
						download.getSizeText(),
						download.getDownloadUrl(),
						download.getExtraTag(),
						String.valueOf(download.getTotalSize()),
						String.valueOf(download.getDownloadedSize()),
						String.valueOf(download.getStatus().getCode()) });

				sb = new StringBuilder();
				sb.append("INSERT OR REPLACE INTO ").append(TABLE_DOWNLOAD_TIMES)
						.append(
								"(gid, pid, starttime, finishtime) ")
						.append(" VALUES(?,?,?,?);\r\n");

				String timesSql = sb.toString();
				database.execSQL(timesSql, new Object[] {
						String.valueOf(download.getAppId()),
						String.valueOf(download.getVersionCode()),
						String.valueOf(download.getStartTime()),
						String.valueOf(download.getEndTime()) });
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	public List<DownloadTask> getDownloaded(Context context) {
		return queryDownloads(
				"done=" + DownloadState.DOWNLOADED.getCode(), context);
	}

	public void updateDoneState(int gid, int pid, int done) {
		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE ").append(TABLE_DOWNLOADS).append(" SET ")
				.append("done").append("=").append(done).append(" WHERE gid=")
				.append(gid).append(" AND pid=").append(pid);
		String sql = sb.toString();

		this.database.execSQL(sql);
	}

	public void updateFinishTime(int gid, int pid, long finishTime) {
		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE ").append(TABLE_DOWNLOAD_TIMES).append(" SET ")
				.append("finishtime").append("=").append(finishTime).append(" WHERE gid=")
				.append(gid).append(" AND pid=").append(pid);
		String sql = sb.toString();

		this.database.execSQL(sql);
	}

	/**
	 * Builds "done=a OR done=b OR done=c" from the DOWNLOADING, PAUSE and PAUSED_ERR codes, so a
	 * task in any of those three states counts as unfinished.
	 */
	public List<DownloadTask> getUnfinished(Context context) {
		StringBuilder sb = new StringBuilder();
		sb.append("done=").append(DownloadState.DOWNLOADING.getCode());
		sb.append(" OR ").append(
				"done=").append(DownloadState.PAUSE.getCode());
		sb.append(" OR ").append(
			"done=").append(DownloadState.PAUSED_ERR.getCode());

		return queryDownloads(sb.toString(), context);
	}

	/**
	 * Opens the database file named "downloads" at schema version 2.
	 */
	class DownloadDbHelper extends SQLiteOpenHelper {
		public static final int DATABASE_VERSION = 2;

		public DownloadDbHelper(Context context) {
			this(context,"downloads",null, DATABASE_VERSION);
		}

		public DownloadDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		private void createTables(SQLiteDatabase db) {
			String sql = "CREATE TABLE " + TABLE_DOWNLOADS
					+ "(" + "gid INTEGER " + " NOT NULL"
					+ "," + "pid INTEGER " + " NOT NULL"
					+ "," + "gname TEXT"
					+ "," + "img TEXT"
					+ "," + "version TEXT"
					+ "," + "size TEXT"
					+ "," + "url TEXT"
					+ "," + "package_name TEXT"
					+ "," + "total_size INTEGER"
					+ "," + "complete_size INTEGER"
					+ "," + "done INTEGER"
					+ ",PRIMARY KEY (gid, pid)" + ")";
			db.execSQL(sql);

			// LONG is not an SQLite type keyword, so these columns get NUMERIC affinity, which
			// stores the numeric text bound by saveDownload as integers.
			sql = "CREATE TABLE " + TABLE_DOWNLOAD_TIMES
					+ "(" + "gid INTEGER " + " NOT NULL"
					+ "," + "pid INTEGER " + " NOT NULL"
					+ "," + "starttime LONG"
					+ "," + "finishtime LONG"
					+ ",PRIMARY KEY (gid, pid)" + ")";
			db.execSQL(sql);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createTables(db);
		}

		/**
		 * Runs when an existing database is at version 1; it adds the times table and leaves the
		 * downloads rows untouched.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			/**
			 * 以前版本中不存在该表TABLE_DOWNLOAD_TIMES
			 */
			String sql = "CREATE TABLE " + TABLE_DOWNLOAD_TIMES
					+ "(" + "gid INTEGER " + " NOT NULL"
					+ "," + "pid INTEGER " + " NOT NULL"
					+ "," + "starttime LONG"
					+ "," + "finishtime LONG"
					+ ",PRIMARY KEY (gid, pid)" + ")";
			db.execSQL(sql);
		}
	}

}

/*
 * Stores trial sessions in SQLite with one table per user, named by appending the uid to a base
 * name; negative uids map to suffix 0. Only the suffix-0 table is created when the database file
 * is first made, so createTables must run for a uid before its rows are read or written.
 * insertTask reuses one compiled INSERT OR REPLACE statement per uid, while updates, deletes and
 * queries build their SQL on each call. Rows are keyed by the session's title, and columns map to
 * TrialSession getters and setters in a fixed order.
 */
package com.privara.module.task;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.privara.game.order.TrialSession;

import java.util.ArrayList;
import java.util.List;

public class TrialTaskDatabase {

    /**
     * The full table name is this base followed by the uid, e.g. uid 42 gives trial_tasks_v242.
     */
    private static final String TABLE_NAME = "trial_tasks_v2";

    /**
     * The declared column order below matches the cursor indexes 0 to 8 in queryTasks and the bind
     * indexes 1 to 9 in insertTask; reordering it breaks both mappings.
     */
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_PACKNAME = "packname";
    private static final String COLUMN_GAMENAME = "gamename";
    private static final String COLUMN_TARGETSEC = "targetsec";
    private static final String COLUMN_TRIALSEC = "trialsec";
    private static final String COLUMN_STATUS = "status";
    private static final String COLUMN_LASTTIME = "lasttime";
    private static final String COLUMN_STARTTIME = "starttime";

    /**
     * Created lazily without locking; TrialTaskManager builds its own instance through the public
     * constructor rather than using this one.
     */
    private static TrialTaskDatabase instance = null;

    private TrialTaskDatabaseHelper dbHelper = null;
    /**
     * The cached statement keeps the table of the uid it was compiled for. It is compiled again
     * when a different uid is passed, or after resetStatement or clearTable clears it.
     */
    private SQLiteStatement insertStatement = null;
    /**
     * Holds the uid the cached statement was compiled for; -1 means none yet, since uids are
     * clamped to 0 or above before compiling.
     */
    private int insertStatementUid = -1;

    public TrialTaskDatabase(Context context) {
        this.dbHelper = new TrialTaskDatabaseHelper(context, "sksat.db");
    }

    /**
     * Only the first caller's Context is used; later contexts are ignored once the instance
     * exists.
     */
    public static TrialTaskDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new TrialTaskDatabase(context);
        }
        return instance;
    }

    private void createTable(SQLiteDatabase db, int uid) {
        // Negative uids share suffix 0, so uid -1 and uid 0 use the same table.
        int uidSuffix = uid < 0 ? 0 : uid;

        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ")
                .append(TABLE_NAME)
                .append(uidSuffix)
                .append(" (")
                .append(COLUMN_ID).append(" TEXT PRIMARY KEY, ")
                .append(COLUMN_TYPE).append(" INTEGER NOT NULL, ")
                .append(COLUMN_PACKNAME).append(" TEXT NOT NULL, ")
                .append(COLUMN_GAMENAME).append(" TEXT NOT NULL, ")
                .append(COLUMN_TARGETSEC).append(" INTEGER NOT NULL, ")
                .append(COLUMN_TRIALSEC).append(" INTEGER NOT NULL, ")
                .append(COLUMN_STATUS).append(" INTEGER NOT NULL, ")
                .append(COLUMN_LASTTIME).append(" LONG NOT NULL, ")
                .append(COLUMN_STARTTIME).append(" LONG NOT NULL")
                .append(");");

        db.execSQL(sql.toString());
    }

    /**
     * Forces the next insertTask to compile a fresh statement; insertStatementUid is kept but not
     * consulted while the statement is null.
     */
    public void resetStatement() {
        insertStatement = null;
    }

    public void createTables(int uid) {
        // Opening the writable database on first use runs the helper's onCreate before the
        // per-user table is created.
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        createTable(db, uid);
    }

    public void deleteTask(int uid, TrialSession session) {
        int uidSuffix = uid < 0 ? 0 : uid;
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        // Rows match on the session title, which is the value insertTask stores in the id column.
        db.execSQL("DELETE FROM " + TABLE_NAME + uidSuffix + " WHERE " + COLUMN_ID + "=?", new Object[]{session.getTitle()});
    }

    public void clearTable(int uid) {
        int uidSuffix = uid < 0 ? 0 : uid;
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        db.execSQL("DELETE FROM " + TABLE_NAME + uidSuffix);
        // Closing the connection is why the cached insert statement is dropped on the next line;
        // the helper reopens the database on its next get call.
        db.close();
        insertStatement = null;
    }

    public void updateTrialSec(int uid, TrialSession session) {
        int uidSuffix = uid < 0 ? 0 : uid;
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        StringBuilder sql = new StringBuilder();
        // The elapsed value is spliced into the SQL as a quoted literal, while the id is bound.
        // For example, an elapsed value of 90 yields SET trialsec='90' WHERE id=?, and integer
        // affinity stores it as the number 90.
        sql.append("UPDATE ")
                .append(TABLE_NAME)
                .append(uidSuffix)
                .append(" SET ")
                .append(COLUMN_TRIALSEC)
                .append("='")
                .append(session.getElapsedTime())
                .append("'")
                .append(" WHERE ")
                .append(COLUMN_ID)
                .append("=?");

        db.execSQL(sql.toString(), new Object[]{session.getTitle()});
    }

    public List<TrialSession> queryTasks(int uid) {
        int uidSuffix = uid < 0 ? 0 : uid;
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        // SELECT * is read by column position, so results depend on the table's declared column
        // order.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + uidSuffix, null);
        List<TrialSession> sessions = new ArrayList<>();

        while (cursor.moveToNext()) {
            TrialSession session = new TrialSession();
            // Mapping: id goes to title, type to status code, packname to description and gamename
            // to tip, the same pairing insertTask uses.
            session.setTitle(cursor.getString(0));
            session.setStatusCode(cursor.getInt(1));
            session.setDescription(cursor.getString(2));
            session.setTip(cursor.getString(3));
            session.setTotalTime(cursor.getInt(4));
            // Elapsed time is restored by adding it to the new session's elapsed value rather than
            // by setting it directly.
            session.addElapsed(cursor.getInt(5));
            session.setState(cursor.getInt(6));
            session.setDurationMs(cursor.getLong(7));
            session.setStartTime(cursor.getLong(8));
            sessions.add(session);
        }

        cursor.close();
        return sessions;
    }

    public void updateStatus(int uid, TrialSession session) {
        int uidSuffix = uid < 0 ? 0 : uid;
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        StringBuilder sql = new StringBuilder();
        // Only the status column changes, taking its value from getState; the id is bound as in
        // updateTrialSec.
        sql.append("UPDATE ")
                .append(TABLE_NAME)
                .append(uidSuffix)
                .append(" SET ")
                .append(COLUMN_STATUS)
                .append("='")
                .append(session.getState())
                .append("'")
                .append(" WHERE ")
                .append(COLUMN_ID)
                .append("=?");

        db.execSQL(sql.toString(), new Object[]{session.getTitle()});
    }

    public void insertTask(int uid, TrialSession session) {
        // Clamping before the comparison with insertStatementUid keeps uid -1 and uid 0 on one
        // cached statement.
        if (uid < 0) uid = 0;
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        // A new statement is compiled when nothing is cached or the uid differs. For example,
        // inserts for uid 5 then uid 7 compile twice, and a second insert for uid 7 reuses the
        // statement.
        if (insertStatement == null || insertStatementUid != uid) {
            StringBuilder sql = new StringBuilder();
            // INSERT OR REPLACE overwrites a row with the same id instead of failing on the
            // primary key.
            sql.append("INSERT OR REPLACE INTO ")
                    .append(TABLE_NAME)
                    .append(uid)
                    .append("(")
                    .append(COLUMN_ID).append(",")
                    .append(COLUMN_TYPE).append(",")
                    .append(COLUMN_PACKNAME).append(",")
                    .append(COLUMN_GAMENAME).append(",")
                    .append(COLUMN_TARGETSEC).append(",")
                    .append(COLUMN_TRIALSEC).append(",")
                    .append(COLUMN_STATUS).append(",")
                    .append(COLUMN_LASTTIME).append(",")
                    .append(COLUMN_STARTTIME)
                    .append(")")
                    .append(" VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?);\r\n");

            insertStatement = db.compileStatement(sql.toString());
            insertStatementUid = uid;
        }

        // Bindings are cleared so no value from the previous insert carries over. Android's
        // bindString rejects null, so title, description and tip must be non-null.
        insertStatement.clearBindings();
        insertStatement.bindString(1, session.getTitle());
        insertStatement.bindLong(2, session.getStatusCode());
        insertStatement.bindString(3, session.getDescription());
        insertStatement.bindString(4, session.getTip());
        insertStatement.bindLong(5, session.getTotalTime());
        insertStatement.bindLong(6, session.getElapsedTime());
        insertStatement.bindLong(7, session.getState());
        insertStatement.bindLong(8, session.getDurationMs());
        insertStatement.bindLong(9, session.getStartTime());
        insertStatement.executeInsert();
    }

    /**
     * Declared as an inner class so onCreate can call the outer createTable.
     */
    public class TrialTaskDatabaseHelper extends SQLiteOpenHelper {

        private static final int DATABASE_VERSION = 1;

        private TrialTaskDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        private TrialTaskDatabaseHelper(Context context, String name) {
            super(context, name, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // On first creation only the suffix-0 table exists; per-user tables come from
            // createTables.
            createTable(db, -1);
        }

        /**
         * Does nothing, so raising DATABASE_VERSION alone would leave existing tables unchanged.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}

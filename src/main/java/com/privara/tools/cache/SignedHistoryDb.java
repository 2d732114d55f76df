/*
 * Keeps a local record of dates on which a user has signed in, in one SQLite file that holds one
 * table per index, named signed_history followed by the index. Each instance is bound to one
 * table, which its constructor creates if it is absent. All of the instance's reads, inserts and
 * deletes target that table. The static hasCheckin instead asks a remote service whether a
 * check-in exists for one user and date. Dates are stored as unique text, so saving a date again
 * replaces its row rather than adding a second one.
 */
package com.privara.tools.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.privara.App;
import com.privara.libs.http.HRequest;
import com.privara.libs.http.HResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignedHistoryDb {

    public static boolean loaded = false;

    public static String cachedDate = null;

    /**
     * Fixed at construction to a value of at least 0 and appended to the table name by every
     * query.
     */
    private int tableIndex = -1;
    private final SignedDbHelper dbHelper;

    private SQLiteStatement insertStatement = null;

    /**
     * Negative indexes are clamped to 0, so they share table signed_history0 with index 0.
     */
    public SignedHistoryDb(int _tableIndex) {
        dbHelper = new SignedDbHelper(App.getAppContext());
        if (_tableIndex < 0) {
            _tableIndex = 0;
        }
        tableIndex = _tableIndex;
        // Opening the database runs the helper's onCreate on first use, which makes table 0. The
        // next line then makes this index's table, which does nothing when the table already
        // exists.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        createTable(db, _tableIndex);
    }
    
    private void createTable(SQLiteDatabase db, int _tableIndex) {
        if (_tableIndex < 0) {
            _tableIndex = 0;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE IF NOT EXISTS ")
            .append("signed_history")
            .append(_tableIndex).append(" (")
            .append("id INTEGER PRIMARY KEY AUTOINCREMENT,")
            .append("date TEXT UNIQUE ON CONFLICT REPLACE NOT NULL")
            .append(");");
        db.execSQL(sb.toString());
    }
    
    /**
     * Requests checkins_history with the same date as start and end time. Returns true only when
     * the reply has a result key, an errorCode of 0 and a non-empty result array. A missing
     * errorCode, a malformed reply or any failure of the request is caught and yields false, so
     * false does not tell "no check-in" apart from an error.
     */
    public static boolean hasCheckin(int uid, String date) {
        HResponse res;
        try {
            res = HRequest.create("checkins_history").addParam("uid", uid)
                    .addParam("start_time", date).addParam("end_time", date).send();
            JSONObject json = new JSONObject(res.getResp());
            if (json.has("result") && json.getInt("errorCode") == 0) {
                JSONArray array = json.getJSONArray("result");
                if (array != null && array.length() > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the stored dates in the inclusive range from since to until. The comparison is on
     * text, so it follows calendar order only when all dates share one fixed-width,
     * most-significant-first format. A null bound becomes the text "null" through String.valueOf.
     */
    public List<String> getDates(String since, String until) {
        List<String> dates = new ArrayList<String>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT * FROM ").append("signed_history").append(tableIndex);
        builder.append(" WHERE date ");
        builder.append(">= ? AND ").append("date").append(" <= ?;");
        // the dates are bound as arguments so quotes in them cannot alter the query
        Cursor cursor = db.rawQuery(builder.toString(),
                new String[] { String.valueOf(since), String.valueOf(until) });
        while (cursor.moveToNext()) {
            // Column 1 is date, after id; empty strings are skipped.
            String date = cursor.getString(1);
            if (!TextUtils.isEmpty(date)){
                dates.add(date);
            }
        }
        cursor.close();
        return dates;
    }
    
    /**
     * Empties only this instance's table; the table itself is kept.
     */
    public void clearAll() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "DELETE FROM " + "signed_history" + tableIndex;
        db.execSQL(sql);
    }

    /**
     * All inserts run in one transaction, so the list is written with a single commit. Duplicate
     * dates, whether within the list or already stored, collapse into one row each. An empty list
     * commits an empty transaction.
     */
    public void saveDates(List<String> dateList) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The compiled insert is shared with saveDate and targets this instance's table, which
        // cannot change after construction.
        if (insertStatement == null) {
            StringBuilder builder = new StringBuilder();
            builder.append("INSERT OR REPLACE INTO ").append("signed_history")
                    .append(tableIndex);
            builder.append("(").append("date").append(") ");
            builder.append("VALUES(?);\r\n");
            insertStatement = db.compileStatement(builder.toString());
        }
        db.beginTransaction();
        for (String date : dateList) {
            insertStatement.clearBindings();
            insertStatement.bindString(1, date);
            insertStatement.executeInsert();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns true only when exactly one row has this date. The unique date column allows at most
     * one, so this amounts to an existence test.
     */
    public boolean isSigned(String date) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ").append("signed_history").append(tableIndex)
                .append(" WHERE ")
                .append("date").append(" == ?;");
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql.toString(), new String[] { String.valueOf(date) });
        if (1 == cursor.getCount()) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }
    
    public int getTableIndex() {
        return tableIndex;
    }
    
    /**
     * Single-row form of saveDates, run without a transaction; re-saving a date replaces its row.
     */
    public void saveDate(String date) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (insertStatement == null) {
            StringBuilder builder = new StringBuilder();
            builder.append("INSERT OR REPLACE INTO ").append("signed_history")
                    .append(tableIndex);
            builder.append("(").append("date").append(") ");
            builder.append("VALUES(?);\r\n");
            insertStatement = db.compileStatement(builder.toString());
        }
        insertStatement.clearBindings();
        insertStatement.bindString(1, date);
        insertStatement.executeInsert();
    }

    /**
     * Opens the signed_record file at version 1 and creates table 0 when the file is first made.
     * Tables for other indexes are created by the outer constructor.
     */
    class SignedDbHelper extends SQLiteOpenHelper {
        public static final int DB_VERSION = 1;

        public SignedDbHelper(Context context) {
            super(context, "signed_record", null, DB_VERSION);
        }

        public SignedDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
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
            SignedHistoryDb.this.createTable(db, 0);
        }
    }
}

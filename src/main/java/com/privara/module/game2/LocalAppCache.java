/*
 * Maps installed app names to game ids, backed by a local SQLite table. reload refreshes the
 * installed-app list in AppUtils and rebuilds the in-memory map from every table row. getGid,
 * joinGids and joinUnknownNames read only that map and the AppUtils list, so they reflect saveApps
 * writes only after the next reload. Together the two join methods split installed apps into names
 * still lacking an entry and ids already known.
 */
package com.privara.module.game2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privara.App;
import com.privara.libs.utils.AppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class LocalAppCache {
    private final LocalAppsDbHelper dbHelper;
    private final AppUtils appUtils;
    /**
     * Keyed by app name; when the table holds several rows with the same name, the row read last
     * wins.
     */
    private final Map<String, AppEntry> appsByName;

    public LocalAppCache() {
        dbHelper = new LocalAppsDbHelper(App.getContext());
        appUtils = AppUtils.getIntance();
        appsByName = new HashMap<>();
    }

    public int getGid(String name) {
        if (appsByName != null) {
            AppEntry e = appsByName.get(name);
            if (e != null) {
                return e.gid;
            }
        }
        // Returns -1 when the name has no entry, matching AppEntry's default gid.
        return -1;
    }

    public void reload() {
        appUtils.updateLocalApps();
        appsByName.clear();
        Cursor c = dbHelper.getReadableDatabase()
                .rawQuery("SELECT * FROM apps", null);
        AppEntry e;
        while (c.moveToNext()) {
            e = new AppEntry();
            // Column 0 is the autoincrement id, so name and gid sit at indexes 1 and 2 of SELECT
            // *.
            e.name = c.getString(1);
            e.gid = c.getInt(2);
            appsByName.put(e.name, e);
        }
        c.close();
    }

    public void saveApps(List<AppEntry> apps) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // All inserts share one transaction: if any insert throws, endTransaction runs without
            // setTransactionSuccessful and the whole batch is rolled back; the exception is then
            // printed and swallowed.
            db.beginTransaction();
            try {
                for (AppEntry e : apps) {
                    db.execSQL("INSERT OR REPLACE INTO apps(name, gid) VALUES(?, ?);",
                            new Object[]{e.name, e.gid});
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins with commas the gids above 0 of installed apps that have an entry, in AppUtils' order;
     * for example, gids 12, -1 and 7 give "12,7". Returns null when no apps are listed and "" when
     * none qualifies.
     */
    public String joinGids() {
        String gids = null;
        List<String> names = appUtils.getApps();
        if (names != null && names.size() > 0) {
            StringBuilder sb = new StringBuilder();
            AppEntry e;
            for (String name : names) {
                e = appsByName.get(name);
                if (e != null && e.gid > 0) {
                    sb.append(e.gid).append(",");
                }
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            gids = sb.toString();
        }
        return gids;
    }

    /**
     * Joins with pipes the installed app names that have no entry in the map, for example "a|b";
     * entries with gid -1 still count as known here. Returns null when no apps are listed.
     */
    public String joinUnknownNames() {
        String str = null;
        List<String> names = appUtils.getApps();
        if (names != null && names.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (String name : names) {
                if (!appsByName.containsKey(name)) {
                    sb.append(name).append("|");
                }
            }

            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }

            str = sb.toString();
        }
        return str;
    }

    public static class AppEntry {
        int gid = -1;
        String name;

        public AppEntry() {}

        public AppEntry(int gid, String name) {
            this.gid = gid;
            this.name = name;
        }
    }

    class LocalAppsDbHelper extends SQLiteOpenHelper {
        public static final int DATABASE_VERSION = 1;


        public LocalAppsDbHelper(Context context) {
            super(context, "localapps.db", null, DATABASE_VERSION);
        }

        public LocalAppsDbHelper(Context context, String name,
                                 SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        private void createTables(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS apps("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "name TEXT NOT NULL, "
                    + "gid INTEGER)");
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

/*
 * Resolves a chat group by its integer gid. It looks first in an in-memory SparseArray, then in a
 * local SQLite table through GroupDao, and finally asks the server to create the group. A group
 * fetched from the server is written to the database. Any group found is kept in memory, so later
 * calls for the same gid are served from the cache until clear is called. A single shared instance
 * is created lazily by getInstance.
 */
package com.privara.module.user;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.wellezo.activity.debug.DebugLogger;
import com.privara.App;
import com.privara.libs.http.HRequest;
import com.privara.libs.http.HResponse;
import com.privara.module.chat.db.GroupDao;

import org.json.JSONObject;

import java.net.HttpURLConnection;

public class GroupCenter {
	
	private static GroupCenter instance = null;
	private GroupDao groupDb = null;
	//<gid, groupInfo>
    private SparseArray<Group> groupCache = null;
	
    private GroupCenter() {
        // The helper opens the chatrooms.db file with the groups table defined below, and GroupDao
        // does the reads and writes on it.
        final GroupDbHelper dbHelper = new GroupDbHelper(App.getContext());
        groupDb = new GroupDao(dbHelper);
        groupCache = new SparseArray<Group>();
    }

    public static GroupCenter getInstance() {
        if (instance == null) {
            instance = new GroupCenter();
        }
        return instance;
    }

    /**
     * Posts a group-create request with gid and gname. Only an HTTP 200 whose JSON errorCode is 0
     * yields a Group, with groupId taken from the result string and the public flag left at its
     * default true. Server errors, parse errors and network exceptions are logged and give null.
     */
    private static Group fetchGroupFromNet(int gid, String gname) {

        try {
            final HResponse response = HRequest.create("group-create").setHost("http://chat.app.example/")
                    .addParam("gid", gid+"")
                    .addParam("gname", gname)
                    .send();
            if (HttpURLConnection.HTTP_OK == response.getCode()) {
                JSONObject json = new JSONObject(response.getResp());
                if (json.getInt("errorCode") == 0) {
                	Group group = new Group();
                	group.setGroupId(json.getString("result"));
                	group.setGid(gid);
                	group.setName(gname);
                    return group;
                } else {
                    DebugLogger.logErrorTagged("GroupCenter", gname + " getGroupFromNet err by server");
                }
            }
        } catch (Exception e) {
            DebugLogger.writeError(e,"GroupCenter",gname + " getGroupFromNet err by network" );
        }

        return null;
    }

    public Group getGroup(int gid, String gname) {

        Group group = groupCache.get(gid);
        if (group == null) {
            group = groupDb.findById(gid);

            // A null from the network is neither cached nor saved, so the next call for this gid
            // tries the database and the network again.
            if (group == null) {
                try {
                	group = fetchGroupFromNet(gid, gname);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (group != null) {
                	groupDb.save(group);
                }
            }

            if (group != null) {
            	groupCache.put(gid, group);
            }
        }

        return group;
    }

    public void clear() {
        if (groupCache != null) {
            groupCache.clear();
        }
    }
	
	public class GroupDbHelper extends SQLiteOpenHelper {

        private static final int VERSION = 1;

        private static final String CREATE_SQL =
                "CREATE TABLE groups ("
                        + "gid INTEGER PRIMARY KEY, "
                        + "groupid TEXT, "
                        + "ispublic INTEGER, "
                        + "name TEXT); ";

        public GroupDbHelper(Context context) {
            super(context, "chatrooms.db", null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

}

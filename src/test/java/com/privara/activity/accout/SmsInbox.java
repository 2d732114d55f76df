/*
 * Keeps SMS messages in memory as fixed-order rows for a test content provider. Insert adds an
 * unread row and announces its new URI. Query reads the same rows from newest to oldest and can
 * keep only the unread ones.
 */
package com.privara.activity.accout;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's SMS inbox for tests (authority "sms", registered with Robolectric.setupContentProvider):
 * an inserted message is unread, and observers of content://sms/ hear of it as on a phone.
 */
public class SmsInbox extends ContentProvider {

    /**
     * Each row holds _id, address, body, read and date, in that order; query maps a column name to
     * its row slot by this order.
     */
    private final List<Object[]> messages = new ArrayList<Object[]>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Unread ("read=?" with "0") or all messages, the newest first, with the asked columns. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String[] columns = projection != null ? projection : new String[]{"_id", "address", "body", "read", "date"};
        MatrixCursor cursor = new MatrixCursor(columns);
        // The unread filter applies only when the selection mentions "read" and the first argument
        // is "0"; any other selection returns every message.
        boolean unreadOnly = selection != null && selection.contains("read") && args != null && "0".equals(args[0]);
        // Rows are appended, so walking backwards yields newest first.
        for (int i = messages.size() - 1; i >= 0; i--) {
            Object[] m = messages.get(i);
            if (unreadOnly && !Integer.valueOf(0).equals(m[3])) {
                continue;
            }
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                // A requested column outside the five known names gets null.
                int at = java.util.Arrays.asList("_id", "address", "body", "read", "date").indexOf(columns[c]);
                row[c] = at < 0 ? null : m[at];
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Ids follow list size, so the first message gets 1; the list only grows, so ids never
        // repeat.
        int id = messages.size() + 1;
        messages.add(new Object[]{id, values.getAsString("address"), values.getAsString("body"), 0,
                System.currentTimeMillis()});
        Uri added = Uri.parse("content://sms/inbox/" + id);
        getContext().getContentResolver().notifyChange(added, null);
        return added;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}

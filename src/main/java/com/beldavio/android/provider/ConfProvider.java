package com.beldavio.android.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.beldavio.android.logs.DevLog;
import com.beldavio.android.logs.MarketLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The provider behind content://com.beldavio.android.provider.confprovider/{table}[/{id}][?UserId={uid}]
 * (see UriHelper), over the tables of ConfDataStore in easiio_conf.db. The first path segment names
 * the table; a second one limits the call to the row with that _id; the query parameter UserId
 * limits query, update and delete to that account's rows. Inserts carry UserId in their values.
 */
public class ConfProvider extends ContentProvider {
    private static final String TAG = "[EASIIO_CONF]ConfProvider";

    public static final String AUTHORITY = "com.beldavio.android.provider.confprovider";
    private static final String PARAM_USER_ID = "UserId";

    private ConfDbHelper mDbHelper;

    @Override
    public boolean onCreate() {
        mDbHelper = ConfDbHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Selection where = new Selection(uri, selection, selectionArgs);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = db.query(where.table, projection, where.clause, where.args, null, null, sortOrder);
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    /**
     * @return the new row's URI, …/{table}/{id}, or null when SQLite refused the row
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = getTable(uri);
        long id = mDbHelper.getWritableDatabase().insert(table, null, values);
        if (id < 0) {
            MarketLog.e(TAG, "insert failed: " + uri);
            return null;
        }
        Uri rowUri = UriHelper.getUri(table, uri.getQueryParameter(PARAM_USER_ID), id);
        notifyChange(rowUri);
        return rowUri;
    }

    /**
     * Inserts all values in one transaction; null entries are skipped.
     *
     * @return the number of rows inserted
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String table = getTable(uri);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                if (value != null && db.insert(table, null, value) >= 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        DevLog.d(TAG, "bulkInsert " + table + ": " + count + " of " + values.length);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Selection where = new Selection(uri, selection, selectionArgs);
        int count = mDbHelper.getWritableDatabase().update(where.table, values, where.clause, where.args);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Selection where = new Selection(uri, selection, selectionArgs);
        int count = mDbHelper.getWritableDatabase().delete(where.table, where.clause, where.args);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        String table = getTable(uri);
        return (uri.getPathSegments().size() > 1 ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/")
                + "vnd.beldavio." + table;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /**
     * The table the URI names; only tables of ConfDataStore are served.
     */
    private static String getTable(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty() || !ConfDataStore.sPBXDbTables.containsKey(segments.get(0))) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return segments.get(0);
    }

    /**
     * The caller's selection, joined with AND to "_id = ?" for a row URI and to "UserId = ?" when
     * the URI carries a UserId. The caller's arguments come first.
     */
    private static final class Selection {
        final String table;
        final String clause;
        final String[] args;

        Selection(Uri uri, String selection, String[] selectionArgs) {
            table = getTable(uri);
            List<String> parts = new ArrayList<String>();
            List<String> values = new ArrayList<String>();
            if (!TextUtils.isEmpty(selection)) {
                parts.add("(" + selection + ")");
                if (selectionArgs != null) {
                    values.addAll(Arrays.asList(selectionArgs));
                }
            }
            List<String> segments = uri.getPathSegments();
            if (segments.size() > 1) {
                parts.add("_id = ?");
                values.add(segments.get(1));
            }
            String userId = uri.getQueryParameter(PARAM_USER_ID);
            if (!TextUtils.isEmpty(userId)) {
                parts.add("UserId = ?");
                values.add(userId);
            }
            clause = parts.isEmpty() ? null : TextUtils.join(" AND ", parts);
            args = values.isEmpty() ? null : values.toArray(new String[0]);
        }
    }
}
